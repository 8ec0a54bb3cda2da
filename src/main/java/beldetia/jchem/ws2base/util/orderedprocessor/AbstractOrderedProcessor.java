/*
 * Implements four of the six OrderedProcessor methods by delegating to the two abstract variants
 * that take a buffer size, using a fixed capacity of 200. The Iterable variants are lazy: each
 * call to iterator() gets a fresh input iterator and starts a new buffered processing run.
 * Iterating twice therefore processes the input twice.
 */
package beldetia.jchem.ws2base.util.orderedprocessor;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.collect.Iterables;

import java.util.Iterator;

abstract class AbstractOrderedProcessor<O, I, C> implements OrderedProcessor<O, I, C> {

    /**
     * Queue capacity used when the caller gives none. It bounds how many submitted results may
     * wait unread.
     */
    private static final int DEFAULT_BUFFER_SIZE = 200;

    @Override
    public final Iterator<BatchResult<O>> createBufferedProcessorBatch(Iterator<? extends I> inputIterator, final C context) {
        return createBufferedProcessorBatch(inputIterator, context, DEFAULT_BUFFER_SIZE);
    }

    @Override
    public final Iterator<O> createBufferedProcessor(Iterator<? extends I> inputIterator, final C context) {
        return createBufferedProcessor(inputIterator, context, DEFAULT_BUFFER_SIZE);
    }

    @Override
    public final Iterable<O> createBufferedProcessor(final Iterable<? extends I> iterableInput, final C context) {
        return new Iterable<O>() {
            @Override
            public Iterator<O> iterator() {
                return createBufferedProcessor(iterableInput.iterator(), context);
            }

            @Override
            public String toString() {
                // Builds the string by iterating, which starts a full processing run over the
                // input.
                return Iterables.toString(this);
            }
        };
    }

    @Override
    public final Iterable<BatchResult<O>> createBufferedProcessorBatch(final Iterable<? extends I> iterableInput, final C context) {
        return new Iterable<BatchResult<O>>() {
            @Override
            public Iterator<BatchResult<O>> iterator() {
                return createBufferedProcessorBatch(iterableInput.iterator(), context);
            }

            @Override
            public String toString() {
                return Iterables.toString(this);
            }
        };
    }

}
