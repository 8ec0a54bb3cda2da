/* Stand-in for the chemistry toolkit's checker descriptor (see README, "Stand-ins"). */
package beldetia.checkers;

/**
 * A checker's name, description and ids, read from its {@link CheckerInfo}, and its fix mode
 * (DO_NOT_FIX until set).
 */
public class StructureCheckerDescriptor {

    private final String name;
    private final String description;
    private final String[] actionStringTokens;
    private FixMode fixMode = FixMode.DO_NOT_FIX;

    public StructureCheckerDescriptor(Class<?> checkerClass) {
        CheckerInfo info = checkerClass.getAnnotation(CheckerInfo.class);
        this.name = info.name();
        this.description = info.description();
        String tokens = info.actionStringToken();
        this.actionStringTokens = tokens.isEmpty()
                ? new String[] {checkerClass.getSimpleName().toLowerCase()}
                : tokens.split("\\s*,\\s*", -1);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getActionStringTokens() {
        return actionStringTokens;
    }

    public FixMode getFixMode() {
        return fixMode;
    }

    public void setFixMode(FixMode fixMode) {
        this.fixMode = fixMode;
    }
}
