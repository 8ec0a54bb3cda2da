package beldetia.jchem.ws2base.structurechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.checkers.ExplicitHydrogenChecker;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;

public class StructureCheckerUtilsTest {

    /**
     * The listing as the util service answers it: one entry per checker found by the package scan,
     * sorted by name, each with its Persistent parameters' schema and the fixers of its error type.
     */
    @Test
    public void listingHoldsEachScannedCheckerWithItsParametersAndFixers() {
        JsonArray checkers = WsGsonBuilder.getGson().toJsonTree(StructureCheckerUtils.getCheckerDtos()).getAsJsonArray();
        assertEquals(3, checkers.size());

        JsonObject explicitH = checkers.get(0).getAsJsonObject();
        assertEquals("Explicit Hydrogen Checker", explicitH.get("checkerName").getAsString());
        assertEquals("explicith", explicitH.getAsJsonArray("checkerIds").get(0).getAsString());
        assertEquals("EXPLICIT_HYDROGEN", explicitH.get("errorType").getAsString());
        assertEquals("WARNING", explicitH.get("severity").getAsString());
        assertFalse(explicitH.get("description").getAsString().isEmpty());
        JsonObject parameter = explicitH.getAsJsonObject("parameters").getAsJsonObject("includeIsotopes");
        assertEquals("BOOLEAN", parameter.get("$type").getAsString());
        assertFalse(parameter.get("$defaultValue").getAsBoolean());
        JsonArray fixers = explicitH.getAsJsonArray("availableFixers");
        assertEquals(1, fixers.size());
        assertEquals("removeexplicith", fixers.get(0).getAsJsonObject().getAsJsonArray("fixerIds").get(0).getAsString());

        JsonObject valence = checkers.get(2).getAsJsonObject();
        assertEquals("Valence Checker", valence.get("checkerName").getAsString());
        assertEquals("ERROR", valence.get("severity").getAsString());
        assertFalse(valence.has("parameters"));
        assertEquals(0, valence.getAsJsonArray("availableFixers").size());
    }

    /**
     * Two checkers of one error type, one counting isotopes too, share that type's fixer: the
     * deuterium only the second one finds is fixed.
     */
    @Test
    public void checkersSharingAnErrorTypeShareItsFixer() {
        ExplicitHydrogenChecker withIsotopes = new ExplicitHydrogenChecker();
        withIsotopes.setIncludeIsotopes(true);
        CheckerRunner runner = StructureCheckerUtils.getCheckerRunner(Arrays.asList(new ExplicitHydrogenChecker(), withIsotopes));
        runner.setMolecule(new ChMolecule("[2H]OC", "smiles").getMolecule());
        assertTrue(runner.fix(runner.checkAndWait().get(0)));
    }
}
