/* Stand-in for the licence library's LicenseHandler (see README, "Stand-ins"). */
package beldetia.license;

/**
 * The licence server's stand-in: it holds no licence and so refuses every product.
 */
public final class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Always false: no licence can be installed here.
     */
    public boolean isLicensed(String licenseName) {
        return false;
    }
}
