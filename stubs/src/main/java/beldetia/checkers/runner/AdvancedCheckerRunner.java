/* Stand-in for the chemistry toolkit's configurable checker runner (see README, "Stand-ins"). */
package beldetia.checkers.runner;

import beldetia.checkers.FixMode;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the reader's checkers in order, in the calling thread, and fixes a result with the
 * reader's default fixer for its error type.
 */
public class AdvancedCheckerRunner implements CheckerRunner {

    private final ConfigurationReader reader;
    private Molecule molecule;

    public AdvancedCheckerRunner(ConfigurationReader reader) {
        this.reader = reader;
    }

    @Override
    public void setMolecule(Molecule mol) {
        this.molecule = mol;
    }

    @Override
    public List<StructureCheckerResult> checkAndWait() {
        List<StructureCheckerResult> results = new ArrayList<>();
        for (StructureChecker checker : reader.getCheckerList()) {
            StructureCheckerResult result = checker.check(molecule);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }

    /**
     * A checker that is not in FIX mode asks for no fix, so nothing fails: true.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        StructureChecker checker = result.getSource();
        if (checker.getDescriptor().getFixMode() != FixMode.FIX) {
            return true;
        }
        StructureFixer fixer = reader.getErrorTypeDefaultFixerMap().get(checker.getErrorType());
        return fixer != null && fixer.fix(result);
    }
}
