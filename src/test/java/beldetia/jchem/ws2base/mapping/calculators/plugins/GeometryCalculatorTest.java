/*
 * Checks the geometry calculator, which builds a 3D model of the molecule. The tests cover the
 * volume and flat shape of benzene, the failure for a disconnected structure, and the conversion
 * of energies to the requested unit.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.marvin.plugin.PluginException;

import com.google.gson.JsonParser;

import org.junit.Test;

public class GeometryCalculatorTest {

    private static AdvancedFieldResult calculate(String smiles) throws Exception {
        return new GeometryCalculator().getProcessor(JsonParser.parseString("{}"), null).process(new ChMolecule(smiles, "smiles"), null);
    }

    @Test
    public void benzeneIsFlat() throws Exception {
        AdvancedFieldResult result = calculate("c1ccccc1");
        // van der Waals volume (VABC) 81.2 A^3; seen face on, the ring covers more than edge on
        assertEquals(81.2, (Double) result.get("volume").getResult(), 0.1);
        // A flat ring covers much more area face on than edge on, so the maximal projection area
        // must exceed 1.4 times the minimal one.
        assertTrue((Double) result.get("maximalProjectionArea").getResult() > 1.4 * (Double) result.get("minimalProjectionArea").getResult());
        // The shortest extent of a planar ring stays below 5.
        assertTrue((Double) result.get("minZLength").getResult() < 5);
        // The molecule returned in the batch item is three-dimensional.
        assertEquals(3, result.getBatchItems().values().iterator().next().get().getMolecule().getMolecule().getDim());
    }

    @Test
    public void disconnectedStructureHasNo3DModel() {
        // CC.O has two fragments; the exception escapes from calculate instead of becoming an
        // error field, and its message is checked by prefix.
        PluginException e = assertThrows(PluginException.class, () -> calculate("CC.O"));
        assertTrue(e.getMessage().startsWith("No 3D structure could be built"));
    }

    @Test
    public void energiesAreGivenInTheRequestedUnit() throws Exception {
        AdvancedFieldResult kcal = calculate("CCO");
        AdvancedFieldResult kj = new GeometryCalculator().getProcessor(JsonParser.parseString("{\"energyUnit\":\"KJ_PER_MOL\"}"), null)
                .process(new ChMolecule("CCO", "smiles"), null);
        // 1 kcal is 4.184 kJ, so the KJ_PER_MOL value must be 4.184 times the default one, which
        // shows that the default is kcal/mol.
        assertEquals(4.184 * (Double) kcal.get("MMFF94Energy").getResult(), (Double) kj.get("MMFF94Energy").getResult(), 1e-6);
        // A zero energy would satisfy the ratio trivially, so zero is ruled out here.
        assertTrue((Double) kcal.get("MMFF94Energy").getResult() != 0);
    }
}
