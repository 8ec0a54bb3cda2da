package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.StereoisomerParams;

import java.util.List;

import org.junit.Test;

public class StereoisomerCalculatorTest {

    @Test
    public void aStereocentreAndAStereoDoubleBondGiveFourIsomers() throws Exception {
        AdvancedFieldResult result = new StereoisomerCalculator().getProcessor(new StereoisomerParams(), null)
                .process(new ChMolecule("CC=CC(C)O", "smiles"), null);
        assertEquals(4, result.get("stereoisomerCount").getResult());
        assertEquals(4, ((List<?>) result.get("result").getResult()).size());
    }
}
