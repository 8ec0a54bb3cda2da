package beldetia.jchem.ws2base.util;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Executes the given processor instance by queing the results in the submitted order.
 * Each OrderedProcessor Instance may use memory for buffering the results of the jobs.
 * For this reason the Processor instance should be reused as many times as possible.
 * @param <O>
 * @param <I>
 * @param <C>
 */
public class OrderedProcessor<O, I, C> {
    private static final int DEFAULT_BUFFER_SIZE = 1000;
    /**
     * This marker is compared by identity, so a processor result of null is never taken for end of
     * data. Each instance has its own marker.
     */
    private final Future<O> endOfQueueIndicator = Futures.immediateFuture(null);
    private final ExecutorService executor;
    private final ParallelProcessor.Processor<O, I, C> processor;
    
    /**
     * A null timeout means each result is awaited without limit.
     */
    private Long timeoutValue = null;
    private TimeUnit timeoutUnit = TimeUnit.MILLISECONDS;
    
    /**
     * Instances are created through newProcessor.
     */
    private OrderedProcessor(ExecutorService executor, ParallelProcessor.Processor<O, I, C> processor) {
        this.executor = executor;
        this.processor = processor;
    }

    /** 
     * creates an {@link OrderedProcessor}
     * @param executor
     * @param processor
     * @return
     */
    public static <O, I, C> OrderedProcessor<O, I, C> newProcessor(ExecutorService executor, ParallelProcessor.Processor<O, I, C> processor) {
        return new OrderedProcessor<O, I, C>(executor, processor);
    }
    
    /**
     * queue of tasks waiting for completion in same order as they were submitted 
     */
    private Queue<FutureTask<Runnable>> queue = new ConcurrentLinkedQueue<>();

    
    /**
     *  runs the processor on the given input. Results will be in the same order as they were submitted
     *  in case of exception while processing the result callback#onFailure will be called, otherwise callback#onSuccess
     *  will be called with the result
     * @param input
     * @param context
     * @param callback
     */
    public void process(final I input, final C context, final OrderedCallback<O, I, C> callback) {
        // Each task's result is a delivery to the callback with its own input and context. Once a
        // task is done, every finished task at the head of the queue is delivered under the queue's
        // lock, so callbacks fire once each and in submission order. A task that finishes before an
        // earlier one waits for that one's drain.
        FutureTask<Runnable> futureTask = new FutureTask<Runnable>(new Callable<Runnable>() {
            @Override
            public Runnable call() {
                try {
                    final O result = processor.process(input, context);
                    return () -> callback.onSuccess(result, input, context);
                } catch (Throwable e) {
                    return () -> callback.onFailure(e, input, context);
                }
            }
        }) {
            @Override
            protected void done() {
                synchronized (queue) {
                    while (queue.peek() != null && queue.peek().isDone()) {
                        Futures.getUnchecked(queue.remove()).run();
                    }
                }
            }
        };
        // The task is queued before it is submitted, so queue order matches call order and a task
        // is already queued when its drain runs.
        queue.add(futureTask);
        executor.submit(futureTask);
    }

    /**
     * Creates a buffered iterable for this processor. Puts all tasks on the queue 
     * and returns an iterator which immediately asks the results
     * 
     * @param iterableInput
     * @param context
     * @return
     */
    public Iterable<O> createBufferedProcessor(final Iterable<? extends I> iterableInput, final C context) {
        // Each iterator() call starts a new feed thread over a fresh input iterator. toString
        // iterates, so it runs the whole processing.
        return new Iterable<O>() {
            @Override
            public Iterator<O> iterator() {
                return createBufferedProcessor(iterableInput.iterator(), context);
            }

            @Override
            public String toString() {
                return Iterables.toString(this);
            }
        };
    }

    /**
     * Creates a buffered iterable for this processor. Puts all tasks on the queue 
     * and returns an iterator which immediately asks the results
     * 
     * @param iterableInput
     * @param context
     * @return
     */
    public Iterable<BatchResult<O>> createBufferedProcessorBatch(final Iterable<? extends I> iterableInput, final C context) {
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
    
    private static final ThreadFactory PROCESSORFEED_THREADFACTORY = new ThreadFactoryBuilder().setNameFormat("BufferedProcessorFeed-%s").build();

    private BlockingQueue<Future<O>> getBuffer(final Iterator<? extends I> inputIterator, final C context, int size) {
        // The bounded queue makes the feed thread block once bufferSize futures are waiting,
        // capping work ahead of the consumer (1000 by default). Futures are queued in input order,
        // so results come out in input order even though the executor runs them in parallel.
        final BlockingQueue<Future<O>> queue = new LinkedBlockingQueue<>(size);
        PROCESSORFEED_THREADFACTORY.newThread(new Runnable(){
            @Override
            public void run() {
                try {
                    while(inputIterator.hasNext()){
                        final I input = inputIterator.next();
                        // Interruption is checked after next(), so the fetched input is dropped
                        // and the feed ends without putting the end marker.
                        if(Thread.currentThread().isInterrupted()){
                            throw new InterruptedException("BufferedProcessorFeed has been interrupted!");
                        }
                        queue.put(executor.submit(new Callable<O>() {
                            @Override
                            public O call() throws Exception {
                                return processor.process(input, context);
                            }
                        }));
                    }
                    queue.put(endOfQueueIndicator);
                } catch (InterruptedException e) {
                    //do nothing, we were interrupted
                } catch (RuntimeException e) {
                    // A failing input iterator or a rejected submission reaches the consumer as a
                    // failed item, followed by the end marker.
                    Uninterruptibles.putUninterruptibly(queue, Futures.<O>immediateFailedFuture(e));
                    Uninterruptibles.putUninterruptibly(queue, endOfQueueIndicator);
                }
            }
        }).start();
        return queue;
    }

    /**
     * Creates a suplier for this processor. Tasks will be put in the queue until the DEFAULT_BUFFER limit is met.
     * Right after putting an element on the queue the future (processor callable) will be polled and its result
     * will be returned
     * 
     * @param inputIterator
     * @param context
     * @return
     */
    public Iterator<O> createBufferedProcessor(final Iterator<? extends I> inputIterator, final C context) {
        return createBufferedProcessor(inputIterator, context, DEFAULT_BUFFER_SIZE);
    }
    
    /**
     * Creates a suplier for this processor. 
     * Tasks will be put in the queue until the given limit is met.
     * Right after putting an element on the queue the future (processor callable) will be polled and its result
     * will be returned
     * 
     * @param inputIterator
     * @param context
     * @return
     */
    public Iterator<O> createBufferedProcessor(final Iterator<? extends I> inputIterator, final C context, final int bufferSize) {
        return new AbstractIterator<O>(){
            private BlockingQueue<Future<O>> queue = getBuffer(inputIterator, context, bufferSize);
            @Override
            protected O computeNext() {
                try {
                    // take blocks until the feed supplies the next future. A slow item holds back
                    // all later ones.
                    Future<O> future = queue.take();
                    if (future == endOfQueueIndicator) {
                        return endOfData();
                    } else {
                        // The timeout applies to each item from when this get starts, not from
                        // submission.
                        return timeoutValue == null ? future.get() : future.get(timeoutValue, timeoutUnit);
                    }
                }catch (InterruptedException e) {
                    // Guava's AbstractIterator is unusable after computeNext throws, so one failed
                    // item ends this iteration.
                    throw new IllegalStateException(e.getMessage(), e);
                } catch (TimeoutException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                } catch (ExecutionException e) {
                    // The task's own exception becomes the cause instead of the ExecutionException
                    // wrapper.
                    throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
                }
            }
        };
    }    

    /**
     * Creates a suplier for this processor. Tasks will be put in the queue until the DEFAULT_BUFFER limit is met.
     * Right after putting an element on the queue the future (processor callable) will be polled and its result
     * will be returned
     * 
     * @param inputIterator
     * @param context
     * @return
     */
    public Iterator<BatchResult<O>> createBufferedProcessorBatch(final Iterator<? extends I> inputIterator, final C context) {
        return createBufferedProcessorBatch(inputIterator, context, DEFAULT_BUFFER_SIZE);
    }
    
    /**
     * Creates a suplier for this processor. 
     * Tasks will be put in the queue until the given limit is met.
     * Right after putting an element on the queue the future (processor callable) will be polled and its result
     * will be returned
     * 
     * @param inputIterator
     * @param context
     * @return
     */
    public Iterator<BatchResult<O>> createBufferedProcessorBatch(final Iterator<? extends I> inputIterator, final C context, final int bufferSize) {
        return new AbstractIterator<BatchResult<O>>(){
            private BlockingQueue<Future<O>> queue = getBuffer(inputIterator, context, bufferSize);
            @Override
            protected BatchResult<O> computeNext() {
                try {
                    // Unlike createBufferedProcessor, a failure becomes a BatchResult carrying the
                    // exception, and iteration continues with the next item.
                    Future<O> future = queue.take();
                    if (future == endOfQueueIndicator) {
                        return endOfData();
                    } else {
                        return new BatchResult<O>(timeoutValue == null ? future.get() : future.get(timeoutValue, timeoutUnit));
                    }
                }catch (InterruptedException e) {
                    return new BatchResult<O>(e);
                } catch (TimeoutException e) {
                    return new BatchResult<O>(e);
                } catch (ExecutionException e) {
                    // The ExecutionException is kept as is; the task's exception is its cause.
                    return new BatchResult<O>(e);
                }
            }
        };
    }    

    
    /**
     * Interface to get the result of the operation
     * @param <O>
     * @param <I>
     * @param <C>
     */
    public interface OrderedCallback<O, I, C> {
        /**
         * called when the functions result has succesfully been calculated
         * @param result
         * @param input
         * @param context
         */
        void onSuccess(O result, I input, C context);
        
        /**
         * called when an exception has occured during processing
         * @param error
         * @param input
         * @param context
         */
        void onFailure(Throwable error, I input, C context);
    }

    public Long getTimeoutValue() {
        return timeoutValue;
    }

    public void setTimeoutValue(Long timeoutValue) {
        this.timeoutValue = timeoutValue;
    }

    public TimeUnit getTimeoutUnit() {
        return timeoutUnit;
    }

    public void setTimeoutUnit(TimeUnit timeoutUnit) {
        this.timeoutUnit = timeoutUnit;
    }
}
