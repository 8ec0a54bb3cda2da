/*
 * Checks that SimpleKeyedObjectPool hands a closed instance back out for the same key and creates
 * a new one when that key's instance is in use or another key is asked for.
 */
package beldetia.jchem.ws2base.util.pool;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SimpleKeyedObjectPoolTest {

    @Test
    public void returnedInstanceIsReusedForItsOwnKeyOnly() throws Exception {
        AtomicInteger made = new AtomicInteger();
        // The factory appends a counter shared by all keys, so each value shows its key and
        // creation order. The arguments 2, 0, 0 are not examined here.
        SimpleKeyedObjectPool<String, String> pool = new SimpleKeyedObjectPool<>(2, 0, 0, key -> key + made.incrementAndGet());
        try (PooledInstance<String> first = pool.borrow("a")) {
            assertEquals("a1", first.get());
        }
        try (PooledInstance<String> again = pool.borrow("a"); PooledInstance<String> second = pool.borrow("a")) {
            assertEquals("a1", again.get());
            // "a1" is still borrowed as again, so a second instance, a2, is created.
            assertEquals("a2", second.get());
        }
        try (PooledInstance<String> other = pool.borrow("b")) {
            // The counter is shared, so b's instance is b3, and a1 is not reused for another key.
            assertEquals("b3", other.get());
        }
    }
}
