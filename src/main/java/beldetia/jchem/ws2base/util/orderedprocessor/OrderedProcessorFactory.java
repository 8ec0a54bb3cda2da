/*
 * Builds an OrderedProcessor that runs the given processor on the given executor and keeps results
 * in input order.
 */
package beldetia.jchem.ws2base.util.orderedprocessor;

import beldetia.jchem.ws2base.util.ParallelProcessor;

import java.util.concurrent.ExecutorService;

public interface OrderedProcessorFactory {
	
	<O, I, C> OrderedProcessor<O, I, C> newProcessor(final ExecutorService executor, ParallelProcessor.Processor<O, I, C> processor);
}
