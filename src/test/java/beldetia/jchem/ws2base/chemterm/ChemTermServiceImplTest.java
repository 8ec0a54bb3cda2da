/*
 * Checks ChemTermServiceImpl's lookup of function names by prefix and of a function's parameter
 * help.
 */
package beldetia.jchem.ws2base.chemterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class ChemTermServiceImplTest {

    @Test
    public void listsFunctionsByPrefixAndGivesTheirHelp() {
        ChemTermServiceImpl service = new ChemTermServiceImpl();
        // The prefix "atom" must match exactly one function name.
        assertEquals(Collections.singletonList("atomCount"), service.getChemTermFunction("atom"));
        assertTrue(service.getChemTermFunctionParameter("atomCount").startsWith("atomCount("));
    }

    @Test
    public void unknownFunctionHasEmptyHelp() {
        // An unknown name gives an empty string, not null or an exception.
        assertEquals("", new ChemTermServiceImpl().getChemTermFunctionParameter("noSuchFunction"));
    }
}
