/*
 * Runs the stereo info calculator with empty JSON parameters on a molecule with one stereocentre
 * and one stereo double bond. It reads the tetrahedral and double-bond results, each a list of
 * maps keyed by field name, and checks the labels and zero-based atom indices they report.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StereoInfoCalculatorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void pentenolLabels() throws Exception {
        // (R,E)-pent-3-en-2-ol
        AdvancedFieldResult result = new StereoInfoCalculator().getProcessor(JsonParser.parseString("{}"), null)
                .process(new ChMolecule("C/C=C/[C@@H](C)O", "smiles"), null);
        List<Map<String, Object>> tetrahedral = (List<Map<String, Object>>) result.get("tetraHedral").getResult();
        assertEquals(1, tetrahedral.size());
        // Indices follow SMILES order: C0, C1, C2 and then the bracketed [C@@H] as atom 3.
        assertEquals(3, tetrahedral.get(0).get("atomIndex"));
        assertEquals("R", tetrahedral.get(0).get("chirality"));
        List<Map<String, Object>> doubleBond = (List<Map<String, Object>>) result.get("doubleBond_new").getResult();
        assertEquals(1, doubleBond.size());
        assertEquals("E", doubleBond.get(0).get("cistrans"));
        // The first active part is reported at atom 2, the double-bond carbon, and its ligand
        // array holds only atom 3.
        assertEquals(2, doubleBond.get(0).get("activeParts1ActiveAtom"));
        assertArrayEquals(new int[] {3}, (int[]) doubleBond.get(0).get("activeParts1Ligands"));
    }
}
