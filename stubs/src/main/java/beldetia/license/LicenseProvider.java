/* Stand-in for the licence library's LicenseProvider (see README, "Stand-ins"). */
package beldetia.license;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed licences: none, since the stand-in licence server holds none.
 */
public final class LicenseProvider {

    private LicenseProvider() {
    }

    public static List<License> getAvailableLicenses() {
        return new ArrayList<>();
    }
}
