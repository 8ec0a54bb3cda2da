/*
 * Runs the tautomerization calculator on acetamide. The first test reads the tautomers from the
 * result's batch items, each carrying its dominant-tautomer distribution as an additional field.
 * The second test checks that a deprecated mode flag still yields the expected warning text.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldKey;
import beldetia.jchem.ws2base.mapping.dto.PostProcessBatchItem;
import beldetia.jchem.ws2common.calculator.dto.TautomerizationParams;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import java.util.List;

import org.junit.Test;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class TautomerizationCalculatorTest {

    @Test
    public void theAmideDominatesItsImidicAcid() throws Exception {
        AdvancedFieldResult result = new TautomerizationCalculator().getProcessor(new TautomerizationParams(), null)
                .process(new ChMolecule("CC(N)=O", "smiles"), null);
        // Tautomers are not plain field values: they sit in the batch items stored under the
        // result key.
        List<PostProcessBatchItem> tautomers = result.getBatchItems().get(new FieldKey("result", null));
        assertEquals(2, tautomers.size());
        // The first item is the amide, compared as CDK canonical SMILES so that atom order does
        // not matter.
        assertEquals("O=C(N)C", new SmilesGenerator(SmiFlavor.Canonical).create(tautomers.get(0).get().getMolecule().getMolecule().getContainer()));
        // Distributions are fractions, so the amide holds about 99% and the imidic acid about 1%.
        assertEquals(0.99, (Double) tautomers.get(0).get().getAdditional().get("dominantTautomerDistribution").getResult(), 0.001);
        assertEquals(0.0099, (Double) tautomers.get(1).get().getAdditional().get("dominantTautomerDistribution").getResult(), 0.0001);
    }

    @Test
    public void theDeprecatedModeKeepsItsWarning() throws Exception {
        // The parameters are parsed through the project's Gson setup, so the deprecated flag is
        // set the way a request would set it.
        TautomerizationParams params = WsGsonBuilder.getGson().fromJson("{\"rationalTautomerGenerationMode\":true}", TautomerizationParams.class);
        AdvancedFieldResult result = new TautomerizationCalculator().getProcessor(params, null)
                .process(new ChMolecule("CC(N)=O", "smiles"), null);
        assertEquals("rationalTautomerGenerationMode parameter is deprecated! Use normalTautomerGenerationMode instead!",
                result.get("warningMessage").getResult());
    }
}
