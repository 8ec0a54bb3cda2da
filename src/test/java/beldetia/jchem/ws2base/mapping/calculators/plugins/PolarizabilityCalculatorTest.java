/*
 * Runs the polarizability calculator on octane with 3D geometry switched on, then checks the mean
 * molecular polarizability against a measured value. It also checks that the mean agrees with the
 * three diagonal tensor components and that the zz component is more than half again the xx one.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;

import com.google.gson.JsonParser;

import org.junit.Test;

public class PolarizabilityCalculatorTest {

    @Test
    public void octaneIsMostPolarizableAlongItsChain() throws Exception {
        AdvancedFieldResult result = new PolarizabilityCalculator().getProcessor(JsonParser.parseString("{\"geom3D\":true}"), null)
                .process(new ChMolecule("CCCCCCCC", "smiles"), null);
        double mean = (Double) result.get("molecularPolarizability").getResult();
        double xx = (Double) result.get("a(xx)").getResult();
        double zz = (Double) result.get("a(zz)").getResult();
        // measured 15.9 A^3
        assertEquals(15.9, mean, 1.0);
        // The molecular value must equal the arithmetic mean of a(xx), a(yy) and a(zz) to within
        // rounding.
        assertEquals(mean, (xx + (Double) result.get("a(yy)").getResult() + zz) / 3, 1e-9);
        assertTrue(zz > 1.5 * xx);
    }
}
