/*
 * Checks the isoelectric point of glycine and its absence for acetic acid, both with default
 * parameters.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.IsoelectricPointParams;

import org.junit.Test;

public class IsoelectricPointCalculatorTest {

    private static AdvancedFieldResult calculate(String smiles) throws Exception {
        return new IsoelectricPointCalculator().getProcessor(new IsoelectricPointParams(), null)
                .process(new ChMolecule(smiles, "smiles"), null);
    }

    @Test
    public void anAminoAcidIsNeutralBetweenItsAcidAndBasePKas() throws Exception {
        AdvancedFieldResult result = calculate("NCC(=O)O");
        assertEquals(true, result.get("hasIsoelectricPoint").getResult());
        // Worked through: the acid pKa 4.5 and the base pKa 10.0 average to 7.25.
        assertEquals((4.5 + 10.0) / 2, (Double) result.get("isoelectricPoint").getResult(), 0.01);
    }

    @Test
    public void anAcidAloneHasNoIsoelectricPoint() throws Exception {
        AdvancedFieldResult result = calculate("CC(=O)O");
        // With only an acidic group the flag is false, and get returns null for isoelectricPoint
        // instead of a result.
        assertEquals(false, result.get("hasIsoelectricPoint").getResult());
        assertEquals(null, result.get("isoelectricPoint"));
    }
}
