/* Stand-in for the chemistry toolkit's alignment error (see README, "Stand-ins"). */
package beldetia.marvin.alignment;

/**
 * An alignment that cannot be done.
 */
public class AlignmentException extends Exception {

    public AlignmentException(String message) {
        super(message);
    }
}
