/*
 * Runs items in parallel but returns them in order. A feed task on feedExecutor reads the input,
 * submits each item to executor, and puts the resulting Future into a bounded queue in input
 * order. The returned iterators take Futures from the queue one by one and wait on each, so
 * results come out in input order even when items finish out of order. A sentinel Future marks the
 * end of the queue, and an exception raised in the feed is stored and rethrown once the sentinel
 * is reached.
 */
package beldetia.jchem.ws2base.util.orderedprocessor;

import beldetia.jchem.ws2base.util.ParallelProcessor;

import com.beldetia.connect.common.dto.BatchResult;
import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.collect.AbstractIterator;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ThreadPoolOrderedProcessor<O, I, C> extends AbstractOrderedProcessor<O, I, C> implements OrderedProcessor<O, I, C> {

	/**
	 * Recognized by identity, never by value, so a real task returning null cannot be mistaken for
	 * the end.
	 */
	private final Future<O> endOfQueueIndicator = Futures.immediateFuture(null);

	private final ExecutorService executor;

	private final ExecutorService feedExecutor;

	private final ParallelProcessor.Processor<O, I, C> processor;
	
	private final Long timeoutValue;

	private final TimeUnit timeoutUnit;

    ThreadPoolOrderedProcessor(ExecutorService executor, ParallelProcessor.Processor<O, I, C> processor, ExecutorService feedExecutor, Long timeoutValue, TimeUnit timeoutUnit) {
        this.executor = executor;
        this.processor = processor;
        this.feedExecutor = feedExecutor;
        this.timeoutValue = timeoutValue;
        this.timeoutUnit = timeoutUnit;
    }

	private class ErrorHandlingBuffer {

		private final BlockingQueue<Future<O>> queue;

		/**
		 * Written by the feed thread before it queues the sentinel and read only after the reader
		 * takes it. The queue hand-off makes the write visible to the reader.
		 */
		private Exception error = null;

		private Future<?> feedFuture;

		private volatile boolean cancelled = false;

		ErrorHandlingBuffer(int size) {
			// With size 200, the feed blocks in put once 200 Futures are waiting, which limits how
			// far reading runs ahead of consumption.
			this.queue = new LinkedBlockingQueue<Future<O>>(size);
		}

		Future<O> take() throws InterruptedException {
			return queue.take();
		}

		ErrorHandlingBuffer submitInput(final Iterator<? extends I> inputIterator,
				final C context) {
			Runnable feed = new Runnable() {
				@Override
				public void run() {
					try {
                        while (inputIterator.hasNext()) {
                            final I input = inputIterator.next();
                            // Checked after next(), so on interrupt the input just read is
                            // dropped. The check clears the flag, so the end marker can still be put.
                            if (Thread.interrupted()) {
                                throw new InterruptedException("BufferedProcessorFeed has been interrupted!");
                            }
                            // The task is submitted before put, so items may already be running
                            // while the feed waits for queue space.
                            queue.put(executor.submit(new Callable<O>() {
                                @Override
                                public O call() throws Exception {
                                    return processor.process(input, context);
                                }
                            }));
                        }
                    } catch (Exception e) {
						// Covers exceptions from the input iterator, the interrupt check, and put.
						error = e;
					} finally {
						try {
							// The sentinel is queued even after a failure, so a reader waiting in
							// take() is released. A reader that has stopped takes nothing more.
							if (!cancelled) {
								queue.put(endOfQueueIndicator);
							}
						} catch (InterruptedException e) {
						}
					}
				}

			};
			// The feed's own Future is kept only for cancel; failures reach the reader only through
			// error.
			feedFuture = feedExecutor.submit(feed);
			return this;
		}

		/**
		 * Stops the feed once the reader ends early. The flag is set before the interrupt, so the
		 * feed does not wait to put the end marker.
		 */
		void cancel() {
			cancelled = true;
			feedFuture.cancel(true);
		}

		Exception getError() {
			return error;
		}
    }

    @Override
    public Iterator<O> createBufferedProcessor(Iterator<? extends I> inputIterator, final C context, int bufferSize) {
        return new AbstractIterator<O>() {

            // The buffer is created and the feed starts when the iterator is constructed, before
            // the first hasNext.
            private ErrorHandlingBuffer buffer = new ErrorHandlingBuffer(bufferSize).submitInput(inputIterator, context);

            @Override
            protected O computeNext() {
                try {
                    Future<O> future = buffer.take();
                    if (future == endOfQueueIndicator) {
                        if (buffer.getError() != null) {
                            throw ExceptionHandler.asIllegalState(buffer.getError());
                        } else {
                            return endOfData();
                        }
                    }

                    // The timeout counts from when the reader starts waiting on this item, not
                    // from when it was submitted.
                    return (timeoutValue == null) ? future.get() : future.get(timeoutValue, timeoutUnit);
                } catch (InterruptedException | TimeoutException e) {
                    buffer.cancel();
                    throw new IllegalStateException(e.getMessage(), e);
                } catch (UncheckedExecutionException e) {
                    // The runtime cause is rethrown unwrapped.
                    throw (RuntimeException) e.getCause();
                } catch (ExecutionException e) {
                    // A failed item ends iteration. Guava's AbstractIterator stays failed after
                    // computeNext throws, so later results cannot be read and the feed is cancelled.
                    buffer.cancel();
                    throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
                }
            }
        };
    }

    @Override
    public Iterator<BatchResult<O>> createBufferedProcessorBatch(final Iterator<? extends I> inputIterator, final C context,
            int bufferSize) {
        return new AbstractIterator<BatchResult<O>>() {

            // Same feed as the plain iterator. Only the reporting of per-item failures differs.
            private ErrorHandlingBuffer buffer = new ErrorHandlingBuffer(bufferSize).submitInput(inputIterator, context);

            @Override
            protected BatchResult<O> computeNext() {
                try {
                    Future<O> future = buffer.take();
                    if (future == endOfQueueIndicator) {
                        if (buffer.getError() != null) {
                            // Feed errors still end iteration here, even though item errors do
                            // not.
                            throw ExceptionHandler.asIllegalState(buffer.getError());
                        } else {
                            return endOfData();
                        }
                    }
                    // A successful result is wrapped so that successes and failures share one
                    // element type.
                    return new BatchResult<O>((timeoutValue == null) ? future.get() : future.get(timeoutValue, timeoutUnit));
                } catch (InterruptedException | TimeoutException | ExecutionException e) {
                    // Unlike the plain iterator, a failed, timed-out or interrupted item becomes
                    // an entry, the feed keeps running, and the next call moves on to the next
                    // Future.
                    return new BatchResult<O>(e);
                }

            }
        };
    }
}
