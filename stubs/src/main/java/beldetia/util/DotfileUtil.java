/* Stand-in for the chemistry toolkit's DotfileUtil (see README, "Stand-ins"). */
package beldetia.util;

import java.io.File;

/**
 * Locates the toolkit's settings directory, a dot directory in the user's home.
 */
public final class DotfileUtil {

    private DotfileUtil() {
    }

    public static File getDotDir() {
        return new File(System.getProperty("user.home"), ".beldetia");
    }
}
