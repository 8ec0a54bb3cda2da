/*
 * Checks BinaryDescriptorCalculator's fingerprint bytes: default size and bit count, a requested
 * length, and the rule against an odd diameter.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import beldetia.jchem.ws2base.dto.ChMolecule;

import com.google.gson.JsonParser;

import java.util.BitSet;

import org.junit.Test;

public class BinaryDescriptorCalculatorTest {

    private static byte[] descriptor(String params, String smiles) throws Exception {
        // The descriptor comes back as a byte array under the result name "descriptor".
        return (byte[]) new BinaryDescriptorCalculator().getProcessor(JsonParser.parseString(params), null)
                .process(new ChMolecule(smiles, "smiles"), null).get("descriptor").getResult();
    }

    @Test
    public void ethanolCircularFingerprint() throws Exception {
        byte[] fp = descriptor("{}", "CCO");
        // The default length is 1024 bits, packed eight to a byte: 128 bytes.
        assertEquals(1024 / 8, fp.length);
        // ECFP4 of ethanol: three atoms, three environments of radius 1, no new one of radius 2
        assertEquals(6, BitSet.valueOf(fp).cardinality());
        // A requested length of 2048 bits gives 256 bytes.
        assertEquals(2048 / 8, descriptor("{\"type\":\"CFP\",\"parameters\":{\"length\":2048}}", "CCO").length);
    }

    @Test
    public void oddDiameterIsRefused() {
        // A diameter of 5 is odd, so it fails with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> descriptor("{\"parameters\":{\"diameter\":5}}", "CCO"));
    }
}
