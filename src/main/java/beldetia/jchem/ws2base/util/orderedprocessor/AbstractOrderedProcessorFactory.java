/*
 * Creates ThreadPoolOrderedProcessor instances. Items run on the caller's executor, while the
 * input is read on a feed executor that the subclass supplies. A timeout on each result wait is
 * optional.
 */
package beldetia.jchem.ws2base.util.orderedprocessor;

import beldetia.jchem.ws2base.util.ParallelProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

abstract class AbstractOrderedProcessorFactory implements OrderedProcessorFactory {

    private final Long timeoutValue;
    private final TimeUnit timeoutUnit;

	AbstractOrderedProcessorFactory() {
		// Both null means results are awaited without a time limit.
		this(null, null);
	}

	AbstractOrderedProcessorFactory(Long timeoutValue, TimeUnit timeoutUnit) {
		this.timeoutValue = timeoutValue;
		this.timeoutUnit = timeoutUnit;
	}

    @Override
    public final <O, I, C> OrderedProcessor<O, I, C> newProcessor(ExecutorService executor, ParallelProcessor.Processor<O, I, C> processor) {
        // getExecutor is called once for each new processor, and the processor keeps that feed
        // executor.
        return new ThreadPoolOrderedProcessor<O, I, C>(executor, processor, getExecutor(), timeoutValue, timeoutUnit);
    }

    protected abstract ExecutorService getExecutor();

}
