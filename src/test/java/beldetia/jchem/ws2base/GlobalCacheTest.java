/*
 * Checks that both global cache implementations, GlobalCacheImpl built through a Spring context
 * and InMemoryGlobalCache, give nothing back for what their key function maps to null. Each test
 * swaps in a lambda key function, caches with cacheMolecule and reads back with the get-if-present
 * methods.
 */
package beldetia.jchem.ws2base;

import static org.junit.Assert.assertNull;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.dto.ChProcessResultItem;

import com.google.common.eventbus.EventBus;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** A molecule or search hit that the key function cannot key, in both global caches. */
public class GlobalCacheTest {

    /**
     * A search hit whose only set field is its database name, which the second test uses as the
     * key.
     */
    private static ChProcessResultItem hit(String db) {
        ChProcessResultItem item = new ChProcessResultItem();
        item.setDb(db);
        return item;
    }

    @Test
    public void unkeyableMoleculeIsNotCached() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(EventBus.class);
        context.registerBean(GlobalCacheImpl.class);
        context.refresh();
        GlobalCacheImpl older = context.getBean(GlobalCacheImpl.class);
        // Every molecule keys to null, so the lookup of what cacheMolecule returns must find
        // nothing.
        older.setCacheKeyFunction(m -> null);
        InMemoryGlobalCache cache = new InMemoryGlobalCache(null, new EventBus(), null);
        cache.setCacheKeyFunction(m -> null);
        for (GlobalCache c : Arrays.<GlobalCache>asList(older, cache)) {
            assertNull(c.getMoleculeIfPresent(c.cacheMolecule(new ChMolecule("CCO", "smiles"))));
        }
    }

    @Test
    public void searchHitWithoutKeyGivesNoPartialList() {
        InMemoryGlobalCache cache = new InMemoryGlobalCache(null, new EventBus(), null);
        cache.setCacheKeyFunction(m -> m.getProcessResult().getDb());
        cache.cacheMolecule(new ChMolecule(hit("d")));
        // One hit is cached and the other has no key, so the whole lookup must give null rather
        // than a list holding only the cached molecule.
        assertNull(cache.getMoleculesIfPresent(Arrays.asList(hit("d"), hit(null))));
    }
}
