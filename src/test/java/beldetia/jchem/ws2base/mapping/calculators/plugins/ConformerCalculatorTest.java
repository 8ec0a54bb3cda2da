/*
 * Checks that the conformer calculator returns the requested number of hexane conformers, each 3D
 * with hydrogens added, ordered so that no energy is lower than the one before it.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.PostProcessBatchItem;
import beldetia.jchem.ws2base.mapping.dto.PostProcessMolecule;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;

public class ConformerCalculatorTest {

    @Test
    public void hexaneConformersComeLowestEnergyFirst() throws Exception {
        AdvancedFieldResult result = new ConformerCalculator().getProcessor(JsonParser.parseString("{\"maxNumberOfConformers\":4}"), null)
                .process(new ChMolecule("CCCCCC", "smiles"), null);
        // The conformers are the list under the first field key of the batch items, one item per
        // conformer.
        List<PostProcessBatchItem> conformers = result.getBatchItems().get(result.getBatchItems().keySet().iterator().next());
        assertEquals(4, conformers.size());
        // Starting at -Double.MAX_VALUE lets the first energy pass; each later energy must be no
        // lower than the one before it.
        double previous = -Double.MAX_VALUE;
        for (PostProcessBatchItem item : conformers) {
            PostProcessMolecule conformer = item.get();
            // 3D, with explicit hydrogens
            assertEquals(3, conformer.getMolecule().getMolecule().getDim());
            // C6H14 has 6 carbons and 14 hydrogens, which makes 20 atoms.
            assertEquals(20, conformer.getMolecule().getMolecule().getAtomCount());
            // Each conformer carries its energy as an additional field named energy.
            double energy = (Double) conformer.getAdditional().get("energy").getResult();
            assertTrue(energy >= previous);
            previous = energy;
        }
    }
}
