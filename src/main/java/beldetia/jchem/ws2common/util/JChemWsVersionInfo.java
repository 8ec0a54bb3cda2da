package beldetia.jchem.ws2common.util;

/**
 * The version of the web services.
 */
public final class JChemWsVersionInfo {

    private JChemWsVersionInfo() {
    }

    /**
     * The Implementation-Version of the package's jar manifest; "dev" when the classes are not
     * run from a jar that has one.
     */
    public static String getVersion() {
        String version = JChemWsVersionInfo.class.getPackage().getImplementationVersion();
        return version != null ? version : "dev";
    }
}
