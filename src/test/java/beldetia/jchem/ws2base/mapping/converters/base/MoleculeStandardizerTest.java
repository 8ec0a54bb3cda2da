/*
 * Builds a MoleculeStandardizer wired to an in-memory config store that defines one named
 * standardizer, then applies it, the shipped default, or an unknown name to sodium benzoate. Each
 * case is checked by the CDK molecular formula of the result, or by the exception it raises.
 */
package beldetia.jchem.ws2base.mapping.converters.base;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.configstore.InMemoryConfigStoreFactory;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.spring.ApplicationContextUtils;
import beldetia.jchem.ws2common.calculator.dto.StandardizerParams;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import java.util.Properties;

import org.junit.Test;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class MoleculeStandardizerTest {

    /**
     * A converter wired as the converter factory does, to a config store holding one named
     * standardizer.
     */
    private static MoleculeStandardizer standardizer() {
        Properties standardizers = new Properties();
        // The store keeps these properties under the standardizer scope.
        standardizers.setProperty("scope", "standardizer");
        // Lists the names this store defines; here there is only salts.
        standardizers.setProperty("_standardizers", "salts");
        standardizers.setProperty("salts", "keeplargestfragment..neutralize");
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // Registered under the name the converter's autowiring looks up, so the converter reads
        // its standardizers from these properties.
        context.registerBean("configStore", InMemoryConfigStoreFactory.class, () -> new InMemoryConfigStoreFactory(standardizers));
        context.refresh();
        MoleculeStandardizer converter = new MoleculeStandardizer();
        // The converter is made with new and not by Spring, so its dependencies are injected by
        // hand.
        ApplicationContextUtils.manualAutowire(context, converter);
        return converter;
    }

    private static StandardizerParams named(String name) {
        // The name goes through the project's Gson setup, as it would from a request.
        return WsGsonBuilder.getGson().fromJson("{\"standardizerName\":\"" + name + "\"}", StandardizerParams.class);
    }

    @Test
    public void namedStandardizerIsApplied() throws Exception {
        ChMolecule result = standardizer().getProcessor(named("salts")).process(new ChMolecule("[Na+].[O-]C(=O)c1ccccc1", "smiles"), null);
        // the salt loses its sodium and the benzoate becomes benzoic acid
        assertEquals("C7H6O2", MolecularFormulaManipulator.getString(MolecularFormulaManipulator.getMolecularFormula(result.getMolecule().getContainer())));
    }

    @Test
    public void shippedDefaultStandardizerKeepsTheBenzoate() throws Exception {
        ChMolecule result = standardizer().getProcessor(named("default")).process(new ChMolecule("[Na+].[O-]C(=O)c1ccccc1", "smiles"), null);
        // default resolves although the store lists only salts; the sodium is gone but the
        // benzoate keeps its charge.
        assertEquals("[C7H5O2]-", MolecularFormulaManipulator.getString(MolecularFormulaManipulator.getMolecularFormula(result.getMolecule().getContainer())));
    }

    /**
     * A name that is neither in the store nor the default is refused with an
     * IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void unknownStandardizerNameFails() throws Exception {
        standardizer().getProcessor(named("noSuchStandardizer")).process(new ChMolecule("CCO", "smiles"), null);
    }
}
