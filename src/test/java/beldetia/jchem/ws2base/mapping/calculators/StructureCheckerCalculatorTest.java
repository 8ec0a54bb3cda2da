/*
 * Runs the structure checker calculator on SMILES inputs, using JSON requests that list checkers
 * and optional fixers. Each checker's findings come back as a CheckerResult under its checker id,
 * with atom and bond indices, while the fixed molecule is the single batch item of the result. The
 * tests pin that findings are numbered on the input even after a fix removes atoms, and which
 * fixer runs when none is named. They also pin the message for an unknown checker id.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.structurechecker.dto.CheckerResult;
import beldetia.jchem.ws2base.util.ParallelProcessor;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.net.URI;

import org.junit.Test;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class StructureCheckerCalculatorTest {

    /**
     * Parses the request text with Gson and builds a processor for it from a new calculator.
     */
    private static ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> processor(String request) {
        return new StructureCheckerCalculator().getProcessor(new JsonParser().parse(request), null);
    }

    private static CheckerResult checkerResult(AdvancedFieldResult result, String checkerId) {
        // Each checker id maps to a BatchResult whose payload is the CheckerResult; an id with no
        // entry fails here with NullPointerException on getResult.
        return (CheckerResult) ((BatchResult<?>) result.get(checkerId)).getResult();
    }

    /**
     * A pentavalent carbon (atom 2) is only reported; the explicit hydrogen (atom 0, bond 0 to the
     * oxygen) is reported and removed from the resulting molecule.
     */
    @Test
    public void reportsErrorsPerCheckerAndFixesWhereAFixerIsNamed() throws Exception {
        AdvancedFieldResult result = processor("{\"checkers\": [{\"checkerId\": \"valence\"},"
                + " {\"checkerId\": \"explicith\", \"fixerId\": \"removeexplicith\"}]}")
                .process(new ChMolecule("[H]OC(C)(C)(C)C", "smiles"), new FieldMapperContext((URI) null, null));
        Gson gson = new Gson();

        CheckerResult valence = checkerResult(result, "valence");
        assertEquals("Valence Checker", valence.getCheckerName());
        // Errors serialize as separate atom and bond lists; the valence finding has no bond.
        assertEquals("{\"atoms\":[{\"atomIndex\":2}],\"bonds\":[]}", gson.toJson(valence.getErrors()));
        // The checker found a problem yet carries no error message, so findings are kept apart
        // from errorMessage.
        assertNull(valence.getErrorMessage());

        CheckerResult explicitH = checkerResult(result, "explicith");
        assertEquals("{\"atoms\":[{\"atomIndex\":0}],\"bonds\":[{\"bondIndex\":0,\"atom1Index\":0,\"atom2Index\":1}]}",
                gson.toJson(explicitH.getErrors()));
        assertNull(explicitH.getErrorMessage());

        // getOnlyElement throws unless the result holds exactly one batch item; that item's
        // molecule is the fixed output.
        ChMolecule fixed = Iterables.getOnlyElement(result.getBatchItems().values()).get().getMolecule();
        // The CDK default SMILES shows the hydrogen gone while the pentavalent carbon is kept,
        // because the valence checker was given no fixer.
        assertEquals("OC(C)(C)(C)C", new SmilesGenerator(SmiFlavor.Default).create(fixed.getMolecule().getContainer()));
    }

    /**
     * Every finding is numbered on the input, also when an earlier fix removed atoms: the hydrogen
     * (atom 1) of the small fragment and the pentavalent carbon (atom 3).
     */
    @Test
    public void findingsAreNumberedOnTheInputThoughAnEarlierFixRemovedAtoms() throws Exception {
        AdvancedFieldResult result = processor("{\"checkers\": [{\"checkerId\": \"multifragment\","
                + " \"fixerId\": \"keeplargestfragment\"}, {\"checkerId\": \"explicith\"}, {\"checkerId\": \"valence\"}]}")
                .process(new ChMolecule("O[H].CC(C)(C)(C)C", "smiles"), new FieldMapperContext((URI) null, null));
        Gson gson = new Gson();
        // The bond is reported between atoms 0 and 1 of the input, although keeplargestfragment
        // had removed that whole fragment first.
        assertEquals("{\"atoms\":[{\"atomIndex\":1}],\"bonds\":[{\"bondIndex\":0,\"atom1Index\":0,\"atom2Index\":1}]}",
                gson.toJson(checkerResult(result, "explicith").getErrors()));
        // In the input the pentavalent carbon has index 3; with the two-atom fragment removed it
        // would be index 1, so 3 shows that findings use input numbering.
        assertEquals("{\"atoms\":[{\"atomIndex\":3}],\"bonds\":[]}", gson.toJson(checkerResult(result, "valence").getErrors()));
    }

    /**
     * Without checker ids every checker runs and fixes with its error type's fixer; a checker named
     * twice with its fixer, once counting isotopes too, shares that fixer (the deuterium only the
     * second one finds). Either way the explicit hydrogen is removed.
     */
    @Test
    public void fixesWithTheFixerOfEachErrorType() throws Exception {
        // Each pair is a request and a structure. The first is an empty request run on an explicit
        // hydrogen. The second lists explicith twice, the second time counting isotopes, on a
        // deuterium that only that entry flags.
        String[][] requestsAndStructures = {{"{}", "[H]OC"}, {"{\"checkers\": [{\"checkerId\": \"explicith\", \"fixerId\":"
                + " \"removeexplicith\"}, {\"checkerId\": \"explicith\", \"fixerId\": \"removeexplicith\", \"parameters\":"
                + " {\"includeIsotopes\": true}}]}", "[2H]OC"}};
        for (String[] requestAndStructure : requestsAndStructures) {
            AdvancedFieldResult result = processor(requestAndStructure[0])
                    .process(new ChMolecule(requestAndStructure[1], "smiles"), new FieldMapperContext((URI) null, null));
            // An explicith result comes back in both runs, so the empty request did run that
            // checker.
            assertNull(checkerResult(result, "explicith").getErrorMessage());
            ChMolecule fixed = Iterables.getOnlyElement(result.getBatchItems().values()).get().getMolecule();
            // In both cases the hydrogen or deuterium is gone, leaving methanol.
            assertEquals("OC", new SmilesGenerator(SmiFlavor.Default).create(fixed.getMolecule().getContainer()));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownCheckerIdFails() throws Exception {
        // The message is checked inside catch and the exception rethrown, so the expected
        // annotation still sees it; if nothing is thrown, the test fails.
        try {
            processor("{\"checkers\": [{\"checkerId\": \"nosuchchecker\"}]}")
                    .process(new ChMolecule("CCO", "smiles"), new FieldMapperContext((URI) null, null));
        } catch (IllegalArgumentException e) {
            assertEquals("No checker exists for id: nosuchchecker", e.getMessage());
            throw e;
        }
    }
}
