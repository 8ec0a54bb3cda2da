/*
 * Checks the HLB calculator on 1-hexanol with default parameters: the Griffin value, the Davies
 * value and the combined hlbValue.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.HlbParams;

import org.junit.Test;

public class HlbCalculatorTest {

    @Test
    public void hexanolIsLipophilic() throws Exception {
        AdvancedFieldResult result = new HlbCalculator().getProcessor(new HlbParams(), null)
                .process(new ChMolecule("CCCCCCO", "smiles"), null);
        // Griffin: 20 * mass of OH / mass of C6H14O
        assertEquals(20 * 17.007 / 102.177, (Double) result.get("griffinHlbValue").getResult(), 0.01);
        // Davies: 7 + 1.9 (hydroxyl) - 6 * 0.475 (CH2, CH3)
        assertEquals(6.05, (Double) result.get("daviesHlbValue").getResult(), 1e-9);
        // 3.329 is the Griffin value above, 20 * 17.007 / 102.177, so hlbValue is checked as the
        // mean of the two estimates: (3.329 + 6.05) / 2 ≈ 4.69.
        assertEquals((3.329 + 6.05) / 2, (Double) result.get("hlbValue").getResult(), 0.01);
    }
}
