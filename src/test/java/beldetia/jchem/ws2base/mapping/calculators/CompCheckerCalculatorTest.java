/*
 * Checks CompCheckerCalculator against a local CompCheckerServer started before each test and
 * stopped after it. Each check builds a client for the server's port, wires it into the calculator
 * through a Spring context as the factory does, and runs the calculator on one SMILES structure;
 * the result's "results" entry lists the matches found.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import beldetia.cchecker.server.CompCheckerServer;
import beldetia.jchem.ws2base.cchecker.CheckResultItem;
import beldetia.jchem.ws2base.cchecker.CompCheckerClient;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.util.spring.ApplicationContextUtils;

import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The complianceChecker calculator against the Compliance Checker stand-in server, started on a
 * free local port with the structure list in stubs/compchecker.
 */
public class CompCheckerCalculatorTest {

    private CompCheckerServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, read back with getPort; it accepts only the
        // given user and password.
        server = new CompCheckerServer(0, "user", "secret", Paths.get("stubs/compchecker/structures.txt"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Builds the calculator and autowires its client as the calculator factory does. */
    private AdvancedFieldResult check(String path, String password, String smiles) throws Exception {
        // The path is appended to the server's base address, so a wrong path reaches no endpoint.
        CompCheckerClient client = new CompCheckerClient("http://localhost:" + server.getPort() + path, "user", password);
        CompCheckerCalculator calculator = new CompCheckerCalculator();
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.registerBean(CompCheckerClient.class, () -> client);
            context.refresh();
            // manualAutowire injects the client bean into the calculator; the context is closed
            // only after that.
            ApplicationContextUtils.manualAutowire(context, calculator);
        }
        return calculator.getProcessor("", null).process(new ChMolecule(smiles, "smiles"), null);
    }

    @SuppressWarnings("unchecked")
    private static List<CheckResultItem> items(AdvancedFieldResult result) {
        return (List<CheckResultItem>) result.get("results").getResult();
    }

    @Test
    public void answersTheMatchesOfAListedStructureOnly() throws Exception {
        // The listed structure matches two entries, in this order.
        List<CheckResultItem> items = items(check("", "secret", "OS(O)(=O)=O"));
        assertEquals(2, items.size());
        assertEquals("Sulfuric acid", items.get(0).getName());
        assertEquals("Drug precursor", items.get(0).getCategory());
        assertEquals("Explosives precursor", items.get(1).getCategory());
        // An unlisted structure gives an empty list, not an error.
        assertTrue(items(check("", "secret", "CCO")).isEmpty());
    }

    @Test
    public void wrongPasswordIsUnauthorized() {
        // A wrong password surfaces as IllegalArgumentException with this exact message.
        assertEquals("Unauthorized access to Compliance Checker", assertThrows(IllegalArgumentException.class,
                () -> check("", "wrong", "CCO")).getMessage());
    }

    @Test
    public void wrongPathIsNotFound() {
        // A wrong path surfaces as IllegalArgumentException with its own message.
        assertEquals("Compliance Checker endpoint was not found!", assertThrows(IllegalArgumentException.class,
                () -> check("/wrong", "secret", "CCO")).getMessage());
    }
}
