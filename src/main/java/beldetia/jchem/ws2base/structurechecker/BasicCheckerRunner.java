/*
 * Runs structure checks from lists already built in memory: the anonymous reader hands the given
 * checker list and error-type-to-fixer map to AdvancedCheckerRunner.
 */
package beldetia.jchem.ws2base.structurechecker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.runner.AdvancedCheckerRunner;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixer;

import java.util.List;
import java.util.Map;

class BasicCheckerRunner extends AdvancedCheckerRunner {
    
    BasicCheckerRunner(final List<StructureChecker> checkerList, final Map<StructureCheckerErrorType, StructureFixer> defaultFixerMap) {
        // The same instances are returned on each call, not copies, so a caller's later changes to
        // them show through.
        super(new ConfigurationReader() {
            @Override
            public List<StructureChecker> getCheckerList() {
                return checkerList;
            }

            @Override
            public Map<StructureCheckerErrorType, StructureFixer> getErrorTypeDefaultFixerMap() {
                return defaultFixerMap;
            }
        });
    }
}
