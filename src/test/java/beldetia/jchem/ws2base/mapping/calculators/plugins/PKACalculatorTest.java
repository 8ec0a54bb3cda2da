/*
 * Checks the pKa calculator's output for acetic acid with default parameters.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.PKACalculatorParams;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;

public class PKACalculatorTest {

    /**
     * Serializes one result value with Gson, so that lists are compared as JSON text.
     */
    private static String values(AdvancedFieldResult result, String key) {
        return new Gson().toJson(result.get(key).getResult());
    }

    @Test
    public void reportsTheCarboxylicAcidAndBothOfItsSpecies() throws Exception {
        AdvancedFieldResult result = new PKACalculator().getProcessor(new PKACalculatorParams(), null)
                .process(new ChMolecule("CC(=O)O", "smiles"), null);
        // There is one acidic pKa, 4.5, and no basic one; none is shown by an empty list, not by a
        // missing entry.
        assertEquals("[4.5]", values(result, "mostAcidic"));
        assertEquals("[]", values(result, "mostBasic"));
        assertEquals(true, result.get("hasFurtherMicrospecies").getResult());
        // There are two chart entries, one per species: the neutral acid and its anion.
        assertEquals(2, ((List<?>) result.get("chartData").getResult()).size());
    }
}
