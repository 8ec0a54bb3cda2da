/*
 * Checks that ChemicalTermsCalculator evaluates the expression given as its parameter against the
 * molecule, and that a malformed expression fails.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.nfunk.jep.ParseException;

import com.google.gson.JsonPrimitive;

import org.junit.Test;

public class ChemicalTermsCalculatorTest {

    @Test
    public void evaluatesTheRequestedExpressionOnTheMolecule() throws Exception {
        // phenylethanol: 8 carbons and one ring
        Object value = new ChemicalTermsCalculator("").getProcessor(new JsonPrimitive("atomCount(\"C\") * 10 + ringCount()"), null)
                .process(new ChMolecule("OCCc1ccccc1", "smiles"), null);
        // 8 * 10 + 1 = 81, returned as an Integer.
        assertEquals(81, value);
    }

    @Test(expected = ParseException.class)
    public void invalidExpressionFails() throws Exception {
        // The expression stops after "+", so the parser's ParseException comes through unwrapped.
        new ChemicalTermsCalculator("").getProcessor(new JsonPrimitive("atomCount(\"C\" +"), null)
                .process(new ChMolecule("CCO", "smiles"), null);
    }
}
