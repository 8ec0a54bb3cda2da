/*
 * Checks that a structure field calculator with null display options passes the input molecule
 * through untouched.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertSame;

import beldetia.jchem.ws2base.dto.ChMolecule;

import com.google.gson.JsonElement;

import org.junit.Test;

public class StructureFieldCalculatorTest {

    @Test
    public void withoutMoleculeOptionsTheInputIsShownUnchanged() throws Exception {
        ChMolecule input = new ChMolecule("CCO", "smiles");
        StructureFieldCalculator calculator = new StructureFieldCalculator("{\"displayMoleculeOptions\":null}");
        // assertSame compares identity: the structure returned is the very object passed in, not a
        // copy or a conversion.
        assertSame(input, calculator.getProcessor((JsonElement) null, null).process(input, null).getStructure());
    }
}
