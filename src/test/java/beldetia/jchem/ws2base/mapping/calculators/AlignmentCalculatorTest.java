/*
 * Checks AlignmentCalculator on a molfile holding two fragments and on a single structure. The
 * processor's result keeps the alignment under the field key "aligned", whose first batch item
 * carries the similarity measures as additional results.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldKey;
import beldetia.jchem.ws2common.calculator.dto.AlignmentParams;

import org.junit.Test;

public class AlignmentCalculatorTest {

    /** Two C-C-O fragments, the second turned by 90 degrees and moved along x. */
    private static final String TWO_FRAGMENTS = "\n  test\n\n"
            + "  6  4  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.3000    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    2.6000    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "   10.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    9.2500    1.3000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "   10.0000    2.6000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0\n  2  3  1  0\n  4  5  1  0\n  5  6  1  0\n"
            + "M  END\n";

    @Test
    public void laysTheSecondFragmentOntoTheFirst() throws Exception {
        // A null format leaves the format to be detected from the molfile text.
        AdvancedFieldResult result = new AlignmentCalculator().getProcessor(new AlignmentParams(), null)
                .process(new ChMolecule(TWO_FRAGMENTS, null), null);
        // The path into the result: the batch items under "aligned", the first one, then its
        // additional results.
        AdvancedFieldResult additional = result.getBatchItems().get(new FieldKey("aligned", null)).get(0).get().getAdditional();
        // Both fragments have bonds of 1.5 and a C-to-O distance of 2.6, so the second lays
        // exactly onto the first and the 3D Tanimoto is 1.
        assertEquals(1.0, (Double) additional.get("3DTanimoto").getResult(), 1e-9);
    }

    @Test
    public void refusesASingleStructure() throws Exception {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new AlignmentCalculator()
                .getProcessor(new AlignmentParams(), null).process(new ChMolecule("CCO", "smiles"), null));
        // Only the start of the message is checked, so text after it may vary.
        assertEquals(true, e.getMessage().startsWith("Alignment calculator needs exactly two chemical structures"));
    }
}
