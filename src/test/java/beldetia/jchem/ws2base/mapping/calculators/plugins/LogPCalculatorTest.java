/*
 * Checks the logP of ethanol and phenol and the refusal of a reaction. It also checks that the
 * WEIGHTED method, with a single weight of 1, reproduces the logP of that method alone.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.marvin.plugin.PluginException;

import com.google.gson.JsonParser;

import org.junit.Test;
import static org.junit.Assert.assertTrue;

public class LogPCalculatorTest {

    /**
     * Builds the calculator from raw JSON parameters and runs it on one SMILES with no context.
     */
    private static AdvancedFieldResult calculate(String params, String smiles) throws Exception {
        return new LogPCalculator().getProcessor(JsonParser.parseString(params), null).process(new ChMolecule(smiles, "smiles"), null);
    }

    @Test
    public void phenolIsMoreLipophilicThanEthanol() throws Exception {
        // Both molecules run with the BELDETIA method and are compared through logpnonionic.
        double ethanol = (Double) calculate("{\"method\":\"BELDETIA\"}", "CCO").get("logpnonionic").getResult();
        double phenol = (Double) calculate("{\"method\":\"BELDETIA\"}", "Oc1ccccc1").get("logpnonionic").getResult();
        // XLogP: ethanol about -0.1, phenol about 1.6 (measured -0.31 and 1.46)
        assertEquals(-0.08, ethanol, 0.05);
        assertEquals(1.62, phenol, 0.05);
    }

    @Test(expected = PluginException.class)
    public void reactionsAreRefused() throws Exception {
        // A reaction SMILES makes the calculator throw PluginException instead of returning a
        // result.
        calculate("{}", "CCO>>CC=O");
    }

    /** A weight alone gives the logP of its own method, which differs from the others. */
    @Test
    public void eachWeightGoesToItsOwnMethod() throws Exception {
        String[] methods = {"VG", "KLOP", "PHYS"};
        double[] logPs = new double[3];
        for (int i = 0; i < 3; i++) {
            logPs[i] = (Double) calculate("{\"method\":\"" + methods[i] + "\"}", "Oc1ccccc1").get("logpnonionic").getResult();
            // The weight is 1 for method i and 0 for the others; for example, i = 1 gives weightVG
            // 0, weightKLOP 1 and weightPHYS 0.
            String weights = "{\"method\":\"WEIGHTED\",\"weightVG\":" + (i == 0 ? 1 : 0) + ",\"weightKLOP\":" + (i == 1 ? 1 : 0)
                    + ",\"weightPHYS\":" + (i == 2 ? 1 : 0) + "}";
            // A lone weight of 1 must match that method's value to within 1e-9, so the weighting
            // adds no offset or scaling.
            assertEquals(logPs[i], (Double) calculate(weights, "Oc1ccccc1").get("logpnonionic").getResult(), 1e-9);
        }
        // The three methods must all give different values, or weights sent to the wrong method
        // would go unnoticed.
        assertTrue(logPs[0] != logPs[1] && logPs[1] != logPs[2] && logPs[0] != logPs[2]);
    }
}
