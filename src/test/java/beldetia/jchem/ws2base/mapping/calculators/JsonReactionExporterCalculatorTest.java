/*
 * Checks that the JSON reaction exporter writes a reaction SMILES back unchanged and marks it as a
 * reaction, and that it rejects a single molecule.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.calculator.dto.MolExporterResult;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import org.junit.Test;

public class JsonReactionExporterCalculatorTest {

    @Test
    public void exportsTheReaction() throws Exception {
        MolExporterResult result = new JsonReactionExporterCalculator(null).getProcessor("smiles", null)
                .process(new ChMolecule("CCO>>CC=O", "smiles"), null);
        // isReaction is read from the JSON tree built by the project's Gson, which is the form the
        // result is serialized to.
        assertTrue(WsGsonBuilder.getGson().toJsonTree(result).getAsJsonObject().get("isReaction").getAsBoolean());
        assertEquals("CCO>>CC=O", result.getStructure());
    }

    @Test(expected = IllegalArgumentException.class)
    public void nonReactionFails() throws Exception {
        // CCO has no >> separator, so process must throw IllegalArgumentException instead of
        // returning a result.
        new JsonReactionExporterCalculator(null).getProcessor("smiles", null).process(new ChMolecule("CCO", "smiles"), null);
    }
}
