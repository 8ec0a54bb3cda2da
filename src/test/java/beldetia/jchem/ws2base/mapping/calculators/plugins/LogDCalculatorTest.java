/*
 * Checks the logD of acetic acid at the default pH against the logP read from its chart at pH 0.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.LogDCalculatorParams;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;

public class LogDCalculatorTest {

    @Test
    public void ionisationAtPhysiologicalPhLowersTheLogDOfAnAcid() throws Exception {
        AdvancedFieldResult result = new LogDCalculator().getProcessor(new LogDCalculatorParams(), null)
                .process(new ChMolecule("CC(=O)O", "smiles"), null);
        // This is the logD at the default pH, which the formula below takes to be 7.4.
        double logD = (Double) result.get("logD").getResult();
        // at pH 0 the acid is neutral: logD there is logP
        JsonArray atpH0 = new Gson().toJsonTree(result.get("chartData").getResult()).getAsJsonObject()
                .getAsJsonArray("values").get(0).getAsJsonArray();
        // The first chart point is at pH 0.
        assertEquals(0, atpH0.get(0).getAsDouble(), 1e-9);
        // Henderson-Hasselbalch with pKa 4.5, the ion partitioning 10^-4 as much as the neutral acid
        assertEquals(-Math.log10(1 / (1 + Math.pow(10, 7.4 - 4.5)) + 1e-4), atpH0.get(1).getAsDouble() - logD, 0.01);
    }
}
