/* Stand-in for the chemistry toolkit's expression parse error (see README, "Stand-ins"). */
package beldetia.nfunk.jep;

/**
 * A chemical terms expression that cannot be compiled or evaluated.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
