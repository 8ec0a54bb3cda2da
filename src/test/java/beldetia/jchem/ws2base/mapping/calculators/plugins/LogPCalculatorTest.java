package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.marvin.plugin.PluginException;

import com.google.gson.JsonParser;

import org.junit.Test;

public class LogPCalculatorTest {

    private static AdvancedFieldResult calculate(String params, String smiles) throws Exception {
        return new LogPCalculator().getProcessor(JsonParser.parseString(params), null).process(new ChMolecule(smiles, "smiles"), null);
    }

    @Test
    public void phenolIsMoreLipophilicThanEthanol() throws Exception {
        double ethanol = (Double) calculate("{\"method\":\"BELDETIA\"}", "CCO").get("logpnonionic").getResult();
        double phenol = (Double) calculate("{\"method\":\"BELDETIA\"}", "Oc1ccccc1").get("logpnonionic").getResult();
        // XLogP: ethanol about -0.1, phenol about 1.6 (measured -0.31 and 1.46)
        assertEquals(-0.08, ethanol, 0.05);
        assertEquals(1.62, phenol, 0.05);
    }

    @Test(expected = PluginException.class)
    public void reactionsAreRefused() throws Exception {
        calculate("{}", "CCO>>CC=O");
    }
}
