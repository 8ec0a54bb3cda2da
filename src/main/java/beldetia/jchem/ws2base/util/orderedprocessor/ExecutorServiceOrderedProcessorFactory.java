package beldetia.jchem.ws2base.util.orderedprocessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Note: be aware of dead locks with limited sized thread pools. Each feed
 * occupies a thread of the given executor until its input has been consumed.
 * <p>
 * e.g. using {@link java.util.concurrent.Executors#newCachedThreadPool()} is safe in the context, no
 * dead lock should occur.
 */
public class ExecutorServiceOrderedProcessorFactory extends AbstractOrderedProcessorFactory {

	/**
	 * Shared by every processor this factory creates. Each feed holds one of its threads until
	 * that feed's input is exhausted.
	 */
	private final ExecutorService executor;

	public ExecutorServiceOrderedProcessorFactory(ExecutorService executor) {
		this.executor = executor;
	}
	
	public ExecutorServiceOrderedProcessorFactory(ExecutorService executor, Long timeoutValue, TimeUnit timeoutUnit) {
		super(timeoutValue, timeoutUnit);
		this.executor = executor;
	}

	@Override
	protected ExecutorService getExecutor() {
		return executor;
	}

}
