package beldetia.jchem.ws2base.util.orderedprocessor;

import com.beldetia.connect.common.dto.BatchResult;

import java.util.Iterator;

/**
 * Processes input items with the given processor, fed by an internal feeder
 * {@link Thread} into a limited size buffer. Returns the results in the same order as the inputs were
 * delivered for processing.
 * 
 * @param <O>
 *            the return element type.
 * @param <C>
 *            the type of the context object of the operation.
 * @param <I>
 *            the input element type.
 * 
 */
public interface OrderedProcessor<O, I, C> {

	/**
	 * Creates order keeping {@link Iterator}, which buffers in the given inputs
	 * and processes them concurrently by the original thread pool. Errors are
	 * seen only when the exception throwing output is reached.
	 * 
	 * @param inputIterator
	 *            iterates over input elements. The {@link Iterator} will be read in a
	 *            separate feeder {@link Thread}.
	 * @param context
	 *            the context object of the operation.
	 * @param bufferSize
	 *            the size of the internal queue.
	 * 
	 * @return order preserving iterator of the results of the processing of the inputs.
	 */
	Iterator<O> createBufferedProcessor(Iterator<? extends I> inputIterator, C context, int bufferSize);

	/**
	 * See {@link #createBufferedProcessor(Iterator, Object, int)}.
	 */
	Iterator<O> createBufferedProcessor(Iterator<? extends I> inputIterator, C context);

	/**
	 * See {@link #createBufferedProcessor(Iterator, Object, int)}.
	 */
	Iterable<O> createBufferedProcessor(Iterable<? extends I> iterableInput, C context);

	/**
	 * Creates order keeping {@link Iterator}, which buffers in the given inputs
	 * and processes them concurrently by the original thread pool.
	 * 
	 * @param inputIterator
	 *            iterates over input elements. The {@link Iterator} will be read in a
	 *            separate feeder {@link Thread}.
	 * @param context
	 *            the context object of the operation
	 * @param bufferSize
	 *            the size of the internal queue
	 * 
	 * @return order preserving iterator of results or exceptions of the
	 *         processing of the inputs.
	 */
	Iterator<BatchResult<O>> createBufferedProcessorBatch(Iterator<? extends I> inputIterator, C context, int bufferSize);

	/**
	 * See {@link #createBufferedProcessorBatch(Iterator, Object, int)}.
	 */
	Iterator<BatchResult<O>> createBufferedProcessorBatch(Iterator<? extends I> inputIterator, C context);

	/**
	 * See {@link #createBufferedProcessorBatch(Iterator, Object, int)}.
	 */
	Iterable<BatchResult<O>> createBufferedProcessorBatch(Iterable<? extends I> iterableInput, C context);

}
