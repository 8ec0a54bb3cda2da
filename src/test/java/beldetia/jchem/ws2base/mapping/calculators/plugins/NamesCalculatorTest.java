/*
 * Checks that the names calculator, with default parameters, gives the standard InChI of ethanol.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.NamesCalculatorParams;

import org.junit.Test;

public class NamesCalculatorTest {

    @Test
    public void exportsLineNotationsOfTheMolecule() throws Exception {
        AdvancedFieldResult result = new NamesCalculator(null).getProcessor(new NamesCalculatorParams(), null)
                .process(new ChMolecule("OCC", "smiles"), null);
        // The input is written OCC, yet the InChI is the standard one for ethanol, so the result
        // does not depend on atom order.
        assertEquals("InChI=1S/C2H6O/c1-2-3/h3H,2H2,1H3", result.get("inchi").getResult());
    }
}
