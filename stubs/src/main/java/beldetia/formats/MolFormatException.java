/* Stand-in for the chemistry toolkit's MolFormatException (see README, "Stand-ins"). */
package beldetia.formats;

import java.io.IOException;

/**
 * A structure cannot be read: unknown format or malformed input.
 */
public class MolFormatException extends IOException {

    private static final long serialVersionUID = 1L;

    public MolFormatException(String message) {
        super(message);
    }

    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
