/*
 * Round-trips an object through JsonConfigStoreAdapter.write and read on an in-memory store.
 */
package beldetia.jchem.ws2base.configstore;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class JsonConfigStoreAdapterTest {

    static class Item {
        String text;
        List<String> tags;
    }

    @Test
    public void stringFieldHoldingJsonTextReadsBackAsText() {
        Item item = new Item();
        // A string that is itself valid JSON must come back as the same text, not as a parsed
        // object.
        item.text = "{\"a\":1}";
        item.tags = Collections.singletonList("x");
        InMemoryConfigStore store = new InMemoryConfigStore(new HashMap<>());
        JsonConfigStoreAdapter.write("k", item, store);
        Item read = JsonConfigStoreAdapter.read("k", Item.class, store);
        assertEquals("{\"a\":1}", read.text);
        // A list field survives the round trip element for element.
        assertEquals(item.tags, read.tags);
    }
}
