/*
 * Checks that StandardizerConfigStore keeps standardizers in the order they were first saved, and
 * that saving a name again replaces its definition.
 */
package beldetia.jchem.ws2base.standardizer;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.configstore.InMemoryConfigStore;
import beldetia.jchem.ws2common.dto.Standardizer;

import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;

public class StandardizerConfigStoreTest {

    @Test
    public void savingANameAgainReplacesItsDefinitionAndKeepsItsPlace() throws Exception {
        JsonObject data = new JsonObject();
        // The store is given a factory for per-scope stores. Each scope's InMemoryConfigStore is
        // built over this one JsonObject, so every scope reads and writes the same data.
        StandardizerConfigStore store = new StandardizerConfigStore(scope -> new InMemoryConfigStore(data, scope));
        store.save(new Standardizer("b", "one"));
        store.save(new Standardizer("a", "two"));
        // Re-saving "b" must not move it behind "a". The key order stays default, b, a, and only
        // b's definition changes to "three".
        store.save(new Standardizer("b", "three"));
        Map<String, Standardizer> all = store.loadAll();
        // the shipped standardizer is saved first, on construction
        assertEquals("[default, b, a]", all.keySet().toString());
        assertEquals("three", all.get("b").getDefinition());
        assertEquals("two", store.load("a").getDefinition());
    }
}
