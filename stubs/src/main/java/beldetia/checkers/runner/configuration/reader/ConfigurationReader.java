/* Stand-in for the chemistry toolkit's checker configuration reader (see README, "Stand-ins"). */
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.fixers.StructureFixer;

import java.util.List;
import java.util.Map;

/**
 * Supplies a runner's checkers and the fixer to use for each error type.
 */
public interface ConfigurationReader {

    List<StructureChecker> getCheckerList();

    Map<StructureCheckerErrorType, StructureFixer> getErrorTypeDefaultFixerMap();
}
