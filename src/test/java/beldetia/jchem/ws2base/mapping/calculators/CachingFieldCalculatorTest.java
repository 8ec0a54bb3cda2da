/*
 * Checks that CachingFieldCalculator answers a repeat run from its cache when the parameters and
 * the structure match, and that skipCache bypasses it. The delegate counts the processors it
 * builds and the runs they make, and each result is the run count at that moment, so a result
 * repeated from an earlier call shows a cache hit.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.DefaultCacheKeyFunction;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.CacheConfiguration;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.common.eventbus.EventBus;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;

import org.junit.Test;

public class CachingFieldCalculatorTest {

    /**
     * How many times the delegate built a processor.
     */
    private int processors;
    /**
     * How many times a delegate processor actually ran.
     */
    private int runs;

    /** Wrapped as the factory wraps a cached calculator; each result is the delegate's run count. */
    private final CachingFieldCalculator<Integer, ChMolecule, Object> calculator = new CachingFieldCalculator<>(new EventBus(),
            new DelegatingParameterizedFieldCalculator<>(new FieldCalculator<Integer, ChMolecule>() {
                public ParallelProcessor.Processor<Integer, ChMolecule, FieldMapperContext> getProcessor(JsonElement p, URI baseUri) {
                    processors++;
                    // Each run returns the next count: 1, 2, 3, and so on.
                    return (input, context) -> ++runs;
                }

                public HeaderInfo getHeaderInfo(FieldMapperContext context) {
                    return null;
                }
            }), new DefaultCacheKeyFunction(), CacheConfiguration.create("test").maximumSize(10));

    private int run(String params, String smiles) throws Exception {
        return calculator.getProcessor(JsonParser.parseString(params), null).process(new ChMolecule(smiles, "smiles"), null);
    }

    @Test
    public void resultsAreCachedPerParametersAndStructure() throws Exception {
        assertEquals(1, run("{\"a\":1}", "CCO"));
        // The "x-display" member does not change the cache key, so the earlier result and
        // processor are reused.
        assertEquals(1, run("{\"a\":1,\"x-display\":{\"view\":\"v\"}}", "CCO"));
        assertEquals(1, processors);
        // A different structure with the same parameters runs the delegate again through the same
        // processor.
        assertEquals(2, run("{\"a\":1}", "CCN"));
        // Different parameters need a second processor and a fresh run.
        assertEquals(3, run("{\"a\":2}", "CCO"));
        assertEquals(2, processors);
    }

    @Test
    public void skipCacheRunsTheDelegateEachTime() throws Exception {
        // With skipCache true each call runs the delegate, so the same request gives 1 and then 2.
        assertEquals(1, run("{\"skipCache\":true}", "CCO"));
        assertEquals(2, run("{\"skipCache\":true}", "CCO"));
        // With skipCache false the first call runs the delegate and the repeat is answered from
        // the cache.
        assertEquals(3, run("{\"skipCache\":false}", "CCO"));
        assertEquals(3, run("{\"skipCache\":false}", "CCO"));
        assertEquals(3, processors);
    }
}
