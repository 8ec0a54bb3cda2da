/*
 * A mutable bean that describes one structure fixer: its ids, its class and info, and the checker
 * error types it can repair. It is the element type of CheckerEntity's available fixers.
 */
package beldetia.jchem.ws2base.structurechecker;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.fixers.FixerInfo;

import java.util.List;

public class FixerEntity {
    private List<String> fixerIds;

    private Class<?> fixerClass;

    private FixerInfo fixerInfo;

    private List<StructureCheckerErrorType> fixes;

    @Override
    public String toString() {
        // Every field starts null, so fixerInfo must be set before toString is called, or it
        // throws NullPointerException.
        return "Fixer[" + fixerInfo.actionStringToken() + "]";
    }

    public Class<?> getFixerClass() {
        return fixerClass;
    }

    public void setFixerClass(Class<?> fixerClass) {
        this.fixerClass = fixerClass;
    }

    public FixerInfo getFixerInfo() {
        return fixerInfo;
    }

    public void setFixerInfo(FixerInfo fixerInfo) {
        this.fixerInfo = fixerInfo;
    }

    public List<StructureCheckerErrorType> getFixes() {
        return fixes;
    }

    public void setFixes(List<StructureCheckerErrorType> fixes) {
        this.fixes = fixes;
    }

    public List<String> getFixerIds() {
        return fixerIds;
    }

    public void setFixerIds(List<String> fixerIds) {
        this.fixerIds = fixerIds;
    }
}
