/*
 * Checks that a converter chain runs its converters in the order they were added, each with a
 * parameter object built from its own definition. Text that is JSON, text that is not JSON, a
 * parsed JsonElement and null each lead to a different parameter value. The process result of the
 * input molecule, such as its row id, must reach the output.
 */
package beldetia.jchem.ws2base.mapping.converters;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.dto.ChProcessResultItem;

import com.google.gson.JsonParser;

import java.util.concurrent.ExecutionException;

import org.junit.Test;

public class AbstractMolConverterChainTest {

    public static class Params {
        /**
         * -1 is the default, so any converter that prints -1 got no usable parameters.
         */
        public int v = -1;
    }

    private final StringBuilder trace = new StringBuilder();

    /** Each converter notes its name and parameter and returns a new molecule. */
    private final AbstractMolConverterChain chain = new AbstractMolConverterChain() {
        // Ignores the name for the lookup and builds a fresh converter that writes that name and v
        // to the shared trace.
        protected MolConverter<?> getConverter(String name) {
            return new MolConverter<Params>(Params.class) {
                protected ChMolecule convert(ChMolecule input, Params params) {
                    trace.append(name).append(params.v).append(' ');
                    return new ChMolecule(input.getMolecule());
                }
            };
        }
    };

    @Test
    public void convertersRunInOrderEachWithItsOwnParameter() throws Exception {
        chain.addConverter("a", "{\"v\":1}");
        // Malformed JSON leaves the defaults in place, so the trace shows b-1 instead of an error.
        chain.addConverter("b", "not json {");
        // The cast selects the Object overload, which takes a parsed JsonElement as it is.
        chain.addConverter("c", (Object) JsonParser.parseString("{\"v\":3}"));
        chain.addConverter("d", (String) null);
        ChMolecule input = new ChMolecule("CCO", "smiles");
        input.setProcessResult(new ChProcessResultItem());
        input.getProcessResult().setRowId(7);
        ChMolecule result = chain.convert(input);
        // A second run repeats the same trace, so running the chain does not consume it.
        chain.convert(input);
        assertEquals("a1 b-1 c3 d-1 a1 b-1 c3 d-1 ", trace.toString());
        // The converters return new molecules without a process result, yet row 7 reaches the
        // output.
        assertEquals(7, result.getProcessResult().getRowId());
    }

    @Test
    public void molConverterChainParsesJsonTextParameters() throws Exception {
        MolConverterChain molChain = new MolConverterChain() {
            protected MolConverter<?> getConverter(String name) throws ExecutionException {
                // Reuses the first chain's converters, so both chains write to the same trace.
                return chain.getConverter(name);
            }
        };
        molChain.addConverter("a", "{\"v\":1}");
        molChain.convert(new ChMolecule("CCO", "smiles"));
        assertEquals("a1 ", trace.toString());
    }
}
