/*
 * Checks that the stereoisomer calculator counts and lists isomers as the product of the
 * configurations of the stereo elements it enumerates. The type parameter chooses whether
 * stereocentres, double bonds or both are varied.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.StereoisomerParams;

import java.util.List;

import org.junit.Test;
import com.google.gson.JsonParser;

public class StereoisomerCalculatorTest {

    @Test
    public void aStereocentreAndAStereoDoubleBondGiveFourIsomers() throws Exception {
        AdvancedFieldResult result = new StereoisomerCalculator().getProcessor(new StereoisomerParams(), null)
                .process(new ChMolecule("CC=CC(C)O", "smiles"), null);
        // One stereocentre (2 configurations) times one E/Z double bond (2) gives 2 × 2 = 4.
        assertEquals(4, result.get("stereoisomerCount").getResult());
        // The listed isomers must match the count.
        assertEquals(4, ((List<?>) result.get("result").getResult()).size());
    }

    /** Two stereocentres and a stereo double bond: the type picks which of them are enumerated. */
    @Test
    public void theTypeSelectsTheStereoElements() throws Exception {
        // With two stereocentres and one double bond, BOTH gives 2 × 2 × 2 = 8, TETRAHEDRAL varies
        // only the centres (2 × 2 = 4) and DOUBLE_BOND varies only the bond (2).
        String[][] typeAndCount = {{"BOTH", "8"}, {"TETRAHEDRAL", "4"}, {"DOUBLE_BOND", "2"}};
        for (String[] expected : typeAndCount) {
            AdvancedFieldResult result = new StereoisomerCalculator().getProcessor(JsonParser.parseString("{\"type\":\"" + expected[0] + "\"}"), null)
                    .process(new ChMolecule("CC=CC(C)C(C)O", "smiles"), null);
            // The type name is the assertion message, so a failure names the case that broke.
            assertEquals(expected[0], Integer.parseInt(expected[1]), result.get("stereoisomerCount").getResult());
        }
    }
}
