/* Stand-in for the chemistry toolkit's standardizer change record (see README, "Stand-ins"). */
package beldetia.standardizer;

/**
 * What one standardizer action changed: its name and how many atoms, bonds or fragments.
 */
public class Changes {

    private final String action;
    private final int count;

    Changes(String action, int count) {
        this.action = action;
        this.count = count;
    }

    @Override
    public String toString() {
        return action + ": " + count;
    }
}
