/*
 * Gives each new processor its own single-thread feed executor. Its daemon threads are named
 * BufferedProcessorFeed followed by a number.
 */
package beldetia.jchem.ws2base.util.orderedprocessor;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DefaultOrderedProcessorFactory extends AbstractOrderedProcessorFactory {

	public DefaultOrderedProcessorFactory() {
		// no timeout by default.
	}

	public DefaultOrderedProcessorFactory(Long timeoutValue, TimeUnit timeoutUnit) {
		super(timeoutValue, timeoutUnit);
	}

    /**
     * Daemon threads do not keep the JVM alive while a feed is blocked waiting for queue space.
     */
    private static final ThreadFactory PROCESSORFEED_THREADFACTORY = new ThreadFactoryBuilder()
            .setDaemon(true).setNameFormat("BufferedProcessorFeed-%s").build();

    @Override
    protected ExecutorService getExecutor() {
        // A new executor per call, so different processors never share a feed thread.
        return Executors.newSingleThreadExecutor(PROCESSORFEED_THREADFACTORY);
    }

}
