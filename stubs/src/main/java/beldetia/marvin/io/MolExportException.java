/* Stand-in for the chemistry toolkit's MolExportException (see README, "Stand-ins"). */
package beldetia.marvin.io;

import java.io.IOException;

/**
 * A structure cannot be written in the requested format.
 */
public class MolExportException extends IOException {

    private static final long serialVersionUID = 1L;

    public MolExportException(String message) {
        super(message);
    }

    public MolExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
