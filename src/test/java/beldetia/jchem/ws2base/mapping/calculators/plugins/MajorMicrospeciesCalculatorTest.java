/*
 * Checks that, with default parameters, the major microspecies of glycine is its zwitterion.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldKey;
import beldetia.jchem.ws2common.calculator.dto.MajorMicrospeciesParams;

import org.junit.Test;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smiles.SmilesParser;

public class MajorMicrospeciesCalculatorTest {

    @Test
    public void glycineIsAZwitterionAtPhysiologicalPh() throws Exception {
        AdvancedFieldResult result = new MajorMicrospeciesCalculator().getProcessor(new MajorMicrospeciesParams(), null)
                .process(new ChMolecule("NCC(=O)O", "smiles"), null);
        // Canonical SMILES makes the comparison independent of how either structure was written.
        SmilesGenerator smiles = new SmilesGenerator(SmiFlavor.Canonical);
        // The expected zwitterion, with a protonated amine and a carboxylate, is parsed by CDK and
        // written canonically too.
        String expected = smiles.create(new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles("[NH3+]CC([O-])=O"));
        // The microspecies is the first item under the field key named result, whose second part
        // is null.
        assertEquals(expected, smiles.create(result.getBatchItems().get(new FieldKey("result", null))
                .get(0).get().getMolecule().getMolecule().getContainer()));
    }
}
