/*
 * Checks InMemoryConfigStore's prefix reads and retain, and that writes from other threads started
 * inside an update function wait until that update has stored its result.
 */
package beldetia.jchem.ws2base.configstore;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class InMemoryConfigStoreTest {

    @Test
    public void prefixReadsCutOrKeepThePrefixAndRetainDropsTheRest() {
        InMemoryConfigStore store = new InMemoryConfigStore(new HashMap<>());
        store.put("a.b.x", "1");
        store.put("a.b.y.z", "2");
        store.put("a.c", "3");
        store.put("ab.x", "4");
        // With false the keys stay whole; "a.c" and "ab.x" do not start with "a.b.".
        assertEquals("{a.b.x=1, a.b.y.z=2}", store.getAllForPrefix("a.b.", false).toString());
        // With true the prefix is cut, and "a.b" without its dot still matches only at a dot, so
        // "ab.x" stays out.
        assertEquals("{x=1, y.z=2}", store.getAllForPrefix("a.b", true).toString());
        assertEquals(2, store.retainAllForPrefixes(Collections.singleton("a.b")));
        Iterator<?> entries = store.entrySet().iterator();
        entries.next();
        // Removing through the entry-set iterator deletes from the store itself.
        entries.remove();
        assertEquals("{a.b.y.z=2}", store.toString());
    }

    @Test
    public void writesStartedDuringAnUpdateWaitForIt() throws InterruptedException {
        InMemoryConfigStore store = new InMemoryConfigStore(new HashMap<>());
        store.put("n", "1");
        store.put("m", "1");
        store.put("p.q", "1");
        List<Thread> writers = new ArrayList<>();
        // The concurrent remove runs after the update stores "1a", so "n" ends up gone.
        store.update("n", old -> writeMeanwhile(writers, () -> store.remove("n"), old + "a"));
        // The key is absent, so the update creates "a.x" and the put of "a.y" follows it.
        store.update("a.x", old -> writeMeanwhile(writers, () -> store.put("a.y", "2"), "1"));
        // The inner update waits for the outer one, so "1a" then gets "b": "1ab".
        store.updateAll(Collections.singleton("m"), old -> writeMeanwhile(writers,
                () -> store.update("m", v -> v + "b"), Collections.singletonMap("m", old.get("m") + "a")));
        store.updateAllForPrefix("p", old -> writeMeanwhile(writers,
                () -> store.update("p.q", v -> v + "b"), Collections.singletonMap("p.q", old.get("p.q") + "a")));
        for (Thread writer : writers) {
            writer.join();
        }
        assertEquals("{m=1ab, p.q=1ab, a.x=1, a.y=2}", store.toString());
    }

    /**
     * Starts the write on another thread and returns the result once the write waits for a lock
     * or has finished.
     */
    private static <T> T writeMeanwhile(List<Thread> writers, Runnable write, T result) {
        Thread writer = new Thread(write);
        writers.add(writer);
        writer.start();
        // Spins until the writer is blocked on a monitor or has finished, so the write has been
        // attempted before the update function returns.
        while (writer.isAlive() && writer.getState() != Thread.State.BLOCKED) {
            Thread.yield();
        }
        return result;
    }
}
