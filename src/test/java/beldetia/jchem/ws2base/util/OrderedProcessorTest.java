/*
 * Tests an OrderedProcessor on a single-thread pool whose function multiplies each input by ten.
 * One test hands inputs to process() with a callback that records into a blocking queue. The other
 * reads createBufferedProcessor's iterator over inputs whose second element throws while being
 * fetched. The pool is shut down after each test so its thread does not outlive it.
 */
package beldetia.jchem.ws2base.util;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.Iterators;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class OrderedProcessorTest {

    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    /**
     * The context argument is ignored; each input i becomes 10 * i.
     */
    private final OrderedProcessor<Integer, Integer, Object> processor = OrderedProcessor.newProcessor(pool,
            (Integer i, Object context) -> 10 * i);

    @After
    public void stop() {
        pool.shutdownNow();
    }

    /** Every result, the last one included, reaches the callback with its own input. */
    @Test
    public void eachResultIsDeliveredWithItsOwnInput() throws Exception {
        // The callback may run on the pool thread, so results are passed through a blocking queue.
        // poll with a timeout waits up to five seconds for each result instead of failing at once
        // or hanging.
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        OrderedProcessor.OrderedCallback<Integer, Integer, Object> callback = new OrderedProcessor.OrderedCallback<Integer, Integer, Object>() {
            @Override
            public void onSuccess(Integer result, Integer input, Object context) {
                seen.add(input + "=" + result);
            }

            @Override
            public void onFailure(Throwable error, Integer input, Object context) {
                seen.add(input + "=" + error);
            }
        };
        processor.process(1, null, callback);
        processor.process(2, null, callback);
        // The input is recorded beside its result, so a result delivered with the wrong input
        // would fail here.
        assertEquals("1=10", seen.poll(5, TimeUnit.SECONDS));
        assertEquals("2=20", seen.poll(5, TimeUnit.SECONDS));
    }

    /** A failing input iterator ends the results after those fed before it. */
    @Test(expected = IllegalStateException.class, timeout = 10000)
    public void feedFailureEndsTheResults() {
        // Iterators.transform runs the lambda only when the second element is fetched, so input 1
        // is fed first and the throw comes on the next fetch.
        Iterator<Integer> input = Iterators.concat(Arrays.asList(1).iterator(), Iterators.transform(
                Arrays.asList(0).iterator(), i -> { throw new IllegalArgumentException("broken input"); }));
        Iterator<Integer> results = processor.createBufferedProcessor(input, null);
        assertEquals(Integer.valueOf(10), results.next());
        // No second result exists. The test expects IllegalStateException here, not the feed's
        // IllegalArgumentException.
        results.next();
    }
}
