/*
 * Checks the elemental analysis of deuterated ethanol, and the error message given for an atom
 * that has no element.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;

import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;

public class ElementalAnalysisCalculatorTest {

    private static AdvancedFieldResult calculate(String smiles) throws Exception {
        return new ElementalAnalysisCalculator().getProcessor(JsonParser.parseString("{}"), null).process(new ChMolecule(smiles, "smiles"), null);
    }

    @Test
    public void deuteratedEthanol() throws Exception {
        AdvancedFieldResult result = calculate("[2H]OCC");
        // formula counts the deuterium as plain hydrogen, giving C2H6O, while isotope_formula
        // lists it separately as D.
        assertEquals("C2H6O", result.get("formula").getResult());
        assertEquals("C2H5DO", result.get("isotope_formula").getResult());
        assertEquals(Arrays.asList("C (51.03%)", "H (14.98%)", "O (33.99%)"), result.get("composition").getResult());
        // Both masses include the deuterium: 47.075 average and 47.0481 exact, about one unit
        // above plain ethanol.
        assertEquals(47.075, (Double) result.get("mass").getResult(), 0.001);
        assertEquals(47.0481, (Double) result.get("exact_mass").getResult(), 0.0001);
    }

    @Test
    public void atomWithoutElementGivesErrorMessage() throws Exception {
        AdvancedFieldResult result = calculate("*CC");
        // The wildcard atom * has no element; the calculator reports it in errorMessage instead of
        // throwing.
        assertTrue(((String) result.get("errorMessage").getResult()).contains("without an element"));
    }
}
