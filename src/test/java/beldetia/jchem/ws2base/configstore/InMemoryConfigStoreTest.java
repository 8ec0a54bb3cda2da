package beldetia.jchem.ws2base.configstore;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.junit.Test;

public class InMemoryConfigStoreTest {

    @Test
    public void prefixReadsCutOrKeepThePrefixAndRetainDropsTheRest() {
        InMemoryConfigStore store = new InMemoryConfigStore(new HashMap<>());
        store.put("a.b.x", "1");
        store.put("a.b.y.z", "2");
        store.put("a.c", "3");
        store.put("ab.x", "4");
        assertEquals("{a.b.x=1, a.b.y.z=2}", store.getAllForPrefix("a.b.", false).toString());
        assertEquals("{x=1, y.z=2}", store.getAllForPrefix("a.b", true).toString());
        assertEquals(2, store.retainAllForPrefixes(Collections.singleton("a.b")));
        Iterator<?> entries = store.entrySet().iterator();
        entries.next();
        entries.remove();
        assertEquals("{a.b.y.z=2}", store.toString());
    }
}
