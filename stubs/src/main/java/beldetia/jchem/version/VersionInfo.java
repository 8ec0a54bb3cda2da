/* Stand-in for the chemistry toolkit's VersionInfo (see README, "Stand-ins"). */
package beldetia.jchem.version;

import org.openscience.cdk.CDK;

/**
 * Version of the chemistry engine behind the stand-ins: the CDK release on the class path.
 */
public final class VersionInfo {

    private VersionInfo() {
    }

    public static String getInternalVersionId() {
        return "CDK " + CDK.getVersion();
    }
}
