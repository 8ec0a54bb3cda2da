/*
 * Checks the solubility calculator on acetic acid: the intrinsic logS, its pH profile and its
 * conversion to other units, plus its refusal of a mercury compound.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.SolubilityParams;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;
import com.google.gson.JsonParser;

public class SolubilityCalculatorTest {

    /**
     * Runs a new calculator with default SolubilityParams on one SMILES, with no context.
     */
    private static AdvancedFieldResult calculate(String smiles) throws Exception {
        return new SolubilityCalculator().getProcessor(new SolubilityParams(), null).process(new ChMolecule(smiles, "smiles"), null);
    }

    @Test
    public void anAcidDissolvesBetterWhereItIsIonised() throws Exception {
        AdvancedFieldResult result = calculate("CC(=O)O");
        double intrinsic = (Double) result.get("intrinsicSolubility").getResult();
        // The pH profile is read through a Gson tree; each of its values is a pair whose second
        // element is the solubility.
        JsonArray points = new Gson().toJsonTree(result.get("pHDependentSolubility").getResult()).getAsJsonObject().getAsJsonArray("values");
        // There are 15 points, and the formula below places point 7 at pH 7.
        assertEquals(15, points.size());
        // At the first point the acid is fully neutral, so the profile starts at the intrinsic
        // value.
        assertEquals(intrinsic, points.get(0).getAsJsonArray().get(1).getAsDouble(), 0.01);
        // Henderson-Hasselbalch with pKa 4.5, the ion counting 10^-4 as much as the neutral acid
        assertEquals(intrinsic - Math.log10(1 / (1 + Math.pow(10, 7 - 4.5)) + 1e-4), points.get(7).getAsJsonArray().get(1).getAsDouble(), 0.01);
    }

    @Test
    public void refusesAMetal() throws Exception {
        AdvancedFieldResult result = calculate("C[Hg]C");
        assertEquals("Solubility cannot be calculated for element Hg", result.get("errorMessage").getResult());
        // On refusal only the message comes back, and get returns null for intrinsicSolubility.
        assertEquals(null, result.get("intrinsicSolubility"));
    }

    @Test
    public void theRequestedUnitIsConvertedFromLogS() throws Exception {
        double[] values = new double[3];
        String[] units = {"LOGS", "MOLPERL", "MGPERML"};
        for (int i = 0; i < 3; i++) {
            // The unit is passed as raw JSON, so these names are the strings that the parameters
            // parse.
            AdvancedFieldResult result = new SolubilityCalculator().getProcessor(JsonParser.parseString("{\"unit\":\"" + units[i] + "\"}"), null)
                    .process(new ChMolecule("CC(=O)O", "smiles"), null);
            assertEquals(units[i], result.get("unit").getResult().toString());
            values[i] = (Double) result.get("intrinsicSolubility").getResult();
        }
        // MOLPERL must be 10 raised to the LOGS value.
        assertEquals(Math.pow(10, values[0]), values[1], 1e-9);
        // mol/L times 60.05 g/mol is mg/mL
        assertEquals(values[1] * 60.05, values[2], 1e-3 * values[2]);
    }
}
