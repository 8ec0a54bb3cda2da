/*
 * Checks where ChProcessResultCalculator reads a named value: from the molecule's search hit when
 * it has one, or else from its additional data.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.dto.ChProcessResultItem;

import org.junit.Test;

public class ChProcessResultCalculatorTest {

    private static Object value(String fieldName, ChMolecule molecule) throws Exception {
        return new ChProcessResultCalculator(fieldName).getProcessor(null, null).process(molecule, null);
    }

    @Test
    public void searchValuesComeFromTheHitOrElseFromTheAdditionalData() throws Exception {
        ChMolecule molecule = new ChMolecule("CCO", "smiles");
        molecule.getAdditionalData().put("similarity", 0.5f);
        // No hit yet, so the similarity comes from the additional data.
        assertEquals(0.5f, value("similarity", molecule));

        ChProcessResultItem hit = new ChProcessResultItem();
        hit.setRowId(42);
        hit.setDissimilarity(0.25f);
        hit.setProperty("score", 7);
        molecule.setProcessResult(hit);
        assertEquals(42, value("cd_id", molecule));
        assertEquals(0.25f, value("dissimilarity", molecule));
        // With a hit the similarity is 1 - dissimilarity = 1 - 0.25 = 0.75, overriding the 0.5 in
        // the additional data.
        assertEquals(0.75f, value("similarity", molecule));
        // A name that is not a built-in hit field is read from the hit's properties.
        assertEquals(7, value("score", molecule));
    }
}
