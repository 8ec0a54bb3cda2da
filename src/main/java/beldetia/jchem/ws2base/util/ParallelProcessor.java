/*
 * Runs a caller-supplied Processor over a list of inputs, through an OrderedProcessor built by the
 * configured factory on the shared executor. The inputs go either one item at a time (process) or
 * in fixed-size sublists (processList), and the BatchResults come back as an immutable list.
 * CachingProcessor wraps a Processor with a Guava cache keyed by a caller function. chain,
 * chainList and batch compose processors so that one's output becomes the next one's input under
 * the same context.
 */
package beldetia.jchem.ws2base.util;

import beldetia.jchem.ws2base.CacheStatsHandler;
import beldetia.jchem.ws2base.util.orderedprocessor.DefaultOrderedProcessorFactory;
import beldetia.jchem.ws2base.util.orderedprocessor.OrderedProcessor;
import beldetia.jchem.ws2base.util.orderedprocessor.OrderedProcessorFactory;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParallelProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(ParallelProcessor.class);

    private final ListeningExecutorService executor;
    private final OrderedProcessorFactory processorFactory;
    /**
     * Number of inputs per sublist handed to a ListProcessor in processList; the shorter
     * constructors default it to 100.
     */
    private final int partitionSize;

    public ParallelProcessor(
            ListeningExecutorService executor,
            OrderedProcessorFactory processorFactory,
            int partitionSize) {
        this.executor = executor;
        this.partitionSize = partitionSize;
        this.processorFactory = processorFactory;
    }

    public ParallelProcessor(ListeningExecutorService executor, OrderedProcessorFactory processorFactory) {
        this(executor, processorFactory, 100);
    }

    public ParallelProcessor(ListeningExecutorService executor, int partitionSize) {
        this(executor, new DefaultOrderedProcessorFactory(), partitionSize);
    }

    public ParallelProcessor(ListeningExecutorService executor) {
        this(executor, 100);
    }

    public static interface Processor<O, I, C> {
        O process(I input, C context) throws Exception;
    }

    public static interface ListProcessor<O, I, C>
            extends Processor<List<BatchResult<O>>, List<? extends I>, C> {
    }

    /**
     * A null key, or an exception, makes CachingProcessor skip the cache and call its delegate
     * directly.
     */
    public static interface CacheKeyFunction<K, V> {
        K generateCacheKey(V input);
    }

    public static class CachingProcessor<O, I, K, C> implements Processor<O, I, C> {

        /**
         * Values are wrapped in Optional because a Guava cache cannot hold null, so a null result
         * from the delegate is still cached, as an absent Optional.
         */
        private final Cache<K, Optional<O>> cache;
        private final Processor<? extends O, I, C> delegate;
        private final CacheKeyFunction<K, I> keyFunction;

        /**
         * Creates a processor that is linked with a cache.
         *
         * @param delegate delegate processor
         * @param keyFunction cache key function
         * @param cacheConfig extra cache configuration method
         */
        public CachingProcessor(
                Processor<? extends O, I, C> delegate,
                CacheKeyFunction<K, I> keyFunction,
                CacheConfiguration cacheConfig) {
            this.delegate = delegate;
            this.keyFunction = keyFunction;
            this.cache = CacheStatsHandler.buildCache(cacheConfig.apply(CacheBuilder.newBuilder()));
        }

        /**
         * A null argument clears the whole cache; otherwise only the given keys are dropped.
         */
        public void invalidateAll(Iterable<String> keys) {
            if (keys != null) {
                cache.invalidateAll(keys);
            } else {
                cache.invalidateAll();
            }
        }

        @Override
        public O process(final I input, final C context) throws Exception {
            K cacheKey = null;
            try {
                cacheKey = keyFunction.generateCacheKey(input);
            } catch (Exception e) {
                LOG.warn(e.getMessage(), e);
            }
            if (cacheKey == null) {
                return this.delegate.process(input, context);
            }
            // On a miss the delegate runs inside the loader and its result is stored; Guava wraps
            // an exception thrown there in an ExecutionException or an unchecked variant. orNull
            // turns a cached absent back into null.
            return cache.get(
                cacheKey,
                () -> Optional.fromNullable(delegate.process(input, context))).orNull();
        }

        /**
         * Returns null both when nothing is cached for the key and when the cached result was
         * null.
         */
        public O getIfPresent(K key) {
            Optional<O> optional = cache.getIfPresent(key);
            if (optional == null) {
                return null;
            }
            return optional.orNull();
        }
    }

    /**
     * Copying into an ImmutableList pulls every result out of the returned Iterable before this
     * method returns.
     */
    public <O, I, C> List<BatchResult<O>> process(
            List<I> input, Processor<O, I, ? super C> processor, C context) throws Exception {
        final OrderedProcessor<O, I, ? super C> orderedProcessor =
                processorFactory.newProcessor(executor, processor);
        return ImmutableList.copyOf(orderedProcessor.createBufferedProcessorBatch(input, context));
    }

    public <O, I, C> List<BatchResult<O>> processList(
            List<I> input, ListProcessor<O, I, ? super C> processor, C context) throws Exception {
        final OrderedProcessor<
                List<BatchResult<O>>, List<? extends I>, ? super C> orderedProcessor =
                processorFactory.newProcessor(executor, processor);
        // Iterables.partition splits input into consecutive sublists of partitionSize, the last
        // possibly shorter: 250 inputs with size 100 give sublists of 100, 100 and 50. Each
        // sublist yields a list of BatchResults, and concat flattens them into one sequence.
        final Iterable<BatchResult<O>> result = Iterables.concat(
                orderedProcessor.createBufferedProcessor(
                        Iterables.partition(input, partitionSize),
                        context));
        return ImmutableList.copyOf(result);
    }

    public static <O, I, T, C> Processor<O, I, C> chain(
            final Processor<T, I, ? super C> processor1, final Processor<O, T, ? super C> processor2) {
        return (input, context) -> {
            final T subResult = processor1.process(input, context);
            return processor2.process(subResult, context);
        };
    }

    /**
     * processor2 receives the whole list of BatchResults that processor1 returned for the same
     * sublist, so each of its inputs is a BatchResult.
     */
    public static <O, I, T, C> ListProcessor<O, I, C> chainList(
            final ListProcessor<T, I, C> processor1, final ListProcessor<O, BatchResult<T>, C> processor2) {
        return (input, context) -> {
            return processor2.process(processor1.process(input, context), context);
        };
    }

    public static <O, I, C> Processor<O, BatchResult<I>, C> batch(
            final Processor<O, I, C> processor) {
        // Unwraps each BatchResult with tryGetResult and passes what that returns on to processor.
        return chain((input, context) -> input.tryGetResult(), processor);
    }
}
