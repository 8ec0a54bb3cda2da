/* Stand-in for the chemistry toolkit's checker runner (see README, "Stand-ins"). */
package beldetia.checkers.runner;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Runs checkers on one molecule and fixes what they found.
 */
public interface CheckerRunner {

    void setMolecule(Molecule mol);

    /**
     * @return one result per checker that found an error
     */
    List<StructureCheckerResult> checkAndWait();

    /**
     * @return false when the result's checker is in FIX mode and no fixer fixed it
     */
    boolean fix(StructureCheckerResult result);
}
