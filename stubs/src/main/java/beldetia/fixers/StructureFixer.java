/* Stand-in for the chemistry toolkit's structure fixer (see README, "Stand-ins"). */
package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;

/**
 * Fixes what a checker found, changing the result's molecule in place.
 */
public interface StructureFixer {

    /**
     * @return whether the error was fixed
     */
    boolean fix(StructureCheckerResult result);
}
