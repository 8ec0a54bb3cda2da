/* Stand-in for the chemistry toolkit's checker base class (see README, "Stand-ins"). */
package beldetia.checkers;

/**
 * Base of the checkers here: always available and valid, with the descriptor read from the
 * subclass's {@link CheckerInfo}.
 */
public abstract class AbstractStructureChecker implements StructureChecker {

    private final StructureCheckerErrorType errorType;
    private final StructureCheckerDescriptor descriptor;

    protected AbstractStructureChecker(StructureCheckerErrorType errorType) {
        this.errorType = errorType;
        this.descriptor = new StructureCheckerDescriptor(getClass());
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    @Override
    public StructureCheckerDescriptor getDescriptor() {
        return descriptor;
    }
}
