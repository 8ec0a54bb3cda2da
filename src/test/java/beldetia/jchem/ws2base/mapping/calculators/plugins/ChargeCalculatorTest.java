/*
 * Checks the sigma partial charges that the charge calculator places on the atoms of ethanol in
 * its output molecule.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.openscience.cdk.interfaces.IAtomContainer;

public class ChargeCalculatorTest {

    @Test
    public void ethanolOxygenCarriesTheNegativeSigmaCharge() throws Exception {
        AdvancedFieldResult result = new ChargeCalculator().getProcessor(JsonParser.parseString("{\"type\":\"SIGMA\"}"), null)
                .process(new ChMolecule("CCO", "smiles"), null);
        // The charged molecule is the first batch item's structure, taken down to its CDK
        // container; it holds 3 heavy atoms and 6 hydrogens, 9 in all.
        IAtomContainer charged = result.getBatchItems().values().iterator().next().get().getMolecule().getMolecule().getContainer();
        // explicit hydrogens, each with its own charge; the charges sum to zero
        assertEquals(9, charged.getAtomCount());
        // Index 2 is the oxygen, the third atom written in CCO, and it carries about -0.40.
        assertEquals(-0.40, charged.getAtom(2).getCharge(), 0.01);
        double sum = 0;
        for (int i = 0; i < charged.getAtomCount(); i++) {
            sum += charged.getAtom(i).getCharge();
        }
        // Ethanol is neutral, so the partial charges must cancel to within 1e-6.
        assertEquals(0, sum, 1e-6);
    }
}
