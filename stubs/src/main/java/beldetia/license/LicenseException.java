/* Stand-in for the licence library's LicenseException (see README, "Stand-ins"). */
package beldetia.license;

/**
 * A licence that a feature needs is missing.
 */
public class LicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
