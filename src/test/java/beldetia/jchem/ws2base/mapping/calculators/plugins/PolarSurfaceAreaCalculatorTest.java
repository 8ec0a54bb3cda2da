/*
 * Checks the topological polar surface area of dimethyl sulfoxide, with sulfur counted and
 * without.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;

import com.google.gson.JsonParser;

import org.junit.Test;

public class PolarSurfaceAreaCalculatorTest {

    private static double tpsa(String params, String smiles) throws Exception {
        // Runs a new calculator on one SMILES and unboxes its polarSurfaceArea result.
        return (Double) new PolarSurfaceAreaCalculator().getProcessor(JsonParser.parseString(params), null)
                .process(new ChMolecule(smiles, "smiles"), null).get("polarSurfaceArea").getResult();
    }

    @Test
    public void sulfurCountsOnlyWhenNotExcluded() throws Exception {
        // dimethyl sulfoxide: O= 17.07, S(=O) 19.21 (Ertl)
        assertEquals(17.07, tpsa("{}", "CS(C)=O"), 0.01);
        // The empty request gives only the oxygen's 17.07, so sulfur is left out by default;
        // counting it adds 19.21, for 36.28.
        assertEquals(36.28, tpsa("{\"excludeSulfur\":false}", "CS(C)=O"), 0.01);
    }
}
