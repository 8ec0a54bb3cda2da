/*
 * Tests the processor made by ExecutorServiceOrderedProcessorFactory, given a single-thread feed
 * executor and a four-thread work pool. The function makes later inputs finish first, and input 3
 * fails. The tests check that results come out in input order and that batch results hold a
 * failure in its slot. They also check that the plain iterator ends with IllegalStateException on
 * a failed item, on a failing input iterator, or when the feed thread is interrupted. Both
 * executors are shut down after each test.
 */
package beldetia.jchem.ws2base.util.orderedprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;

public class ThreadPoolOrderedProcessorTest {

    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private final ExecutorService feed = Executors.newSingleThreadExecutor();

    /** Later inputs finish first, and input 3 fails. */
    private final OrderedProcessor<Integer, Integer, Object> processor = new ExecutorServiceOrderedProcessorFactory(feed).newProcessor(pool,
            (Integer i, Object context) -> {
                // Input 1 sleeps 50 ms and input 5 only 10 ms. With four threads, later inputs
                // finish first, so the result order must come from the processor, not from timing.
                Thread.sleep(10 * (6 - i));
                // Input 1 gives 30/-2 = -15, 2 gives -30, 3 divides by zero and throws
                // ArithmeticException, 4 gives 30 and 5 gives 15.
                return 30 / (i - 3);
            });

    @After
    public void stop() {
        pool.shutdownNow();
        feed.shutdownNow();
    }

    @Test
    public void resultsKeepInputOrderAndAFailedItemDoesNotEndThem() {
        List<Object> seen = new ArrayList<>();
        for (BatchResult<Integer> r : processor.createBufferedProcessorBatch(Arrays.asList(1, 2, 3, 4, 5), null)) {
            // A failed BatchResult's error has the function's exception as its cause, so the class
            // name is read from getCause().
            seen.add(r.getError() == null ? r.getResult() : r.getError().getCause().getClass().getSimpleName());
        }
        assertEquals("[-15, -30, ArithmeticException, 30, 15]", seen.toString());
    }

    /** A failing input iterator ends the results after those fed before it. */
    @Test(expected = IllegalStateException.class, timeout = 10000)
    public void feedFailureComesAfterEarlierResults() {
        Iterator<Integer> input = Iterators.concat(Arrays.asList(1).iterator(), Iterators.transform(
                Arrays.asList(0).iterator(), i -> { throw new IllegalStateException("broken input"); }));
        Iterator<BatchResult<Integer>> results = processor.createBufferedProcessorBatch(input, null);
        // Input 1 is mapped to 30/(1-3) = -15 before the feed throws.
        assertEquals(Integer.valueOf(-15), results.next().getResult());
        results.next();
    }

    /** A failed item ends the results and frees the feed thread, though more inputs wait than the buffer holds. */
    @Test(timeout = 10000)
    public void failedItemReleasesTheFeed() throws Exception {
        // Input 3 comes first, so the very first next() meets the division by zero while four
        // inputs are still unfed.
        Iterator<Integer> results = processor.createBufferedProcessor(Arrays.asList(3, 4, 5, 4, 5).iterator(), null, 1);
        try {
            results.next();
            fail("the failed item must end the results");
        } catch (IllegalStateException expected) {
        }
        // An empty task on the feed executor can only run once its single thread is free. Getting
        // it within five seconds shows the feed is no longer blocked.
        feed.submit(() -> null).get(5, TimeUnit.SECONDS);
    }

    /** An interrupted feed still ends the results, so the reader is not left waiting. */
    @Test(expected = IllegalStateException.class, timeout = 10000)
    public void interruptedFeedEndsTheResults() throws Exception {
        CountDownLatch reading = new CountDownLatch(1);
        // Fetching input 2 counts down the latch and then parks the feed thread until it is
        // interrupted.
        Iterator<Integer> results = processor.createBufferedProcessor(Iterators.transform(Arrays.asList(1, 2).iterator(), i -> {
            if (i == 2) {
                reading.countDown();
                // park can return without an interrupt, so the loop checks the interrupted flag.
                while (!Thread.currentThread().isInterrupted()) {
                    LockSupport.park();
                }
            }
            return i;
        }), null);
        assertEquals(Integer.valueOf(-15), results.next());
        // Waits until the feed is parked, so that shutdownNow interrupts it mid-fetch.
        reading.await();
        // shutdownNow interrupts the feed thread and ends the park loop. The next read must then
        // end with IllegalStateException instead of waiting.
        feed.shutdownNow();
        results.next();
    }
}
