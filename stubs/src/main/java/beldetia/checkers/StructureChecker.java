/* Stand-in for the chemistry toolkit's structure checker (see README, "Stand-ins"). */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

/**
 * Checks a molecule for one kind of error.
 */
public interface StructureChecker {

    boolean isAvailable();

    /**
     * Whether the checker's parameters allow it to run.
     */
    boolean isValid();

    StructureCheckerErrorType getErrorType();

    StructureCheckerDescriptor getDescriptor();

    /**
     * @return the atoms and bonds in error, or null when the molecule has none
     */
    StructureCheckerResult check(Molecule molecule);
}
