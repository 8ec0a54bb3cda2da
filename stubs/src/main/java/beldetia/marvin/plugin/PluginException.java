/* Stand-in for the chemistry toolkit's calculator plugin error (see README, "Stand-ins"). */
package beldetia.marvin.plugin;

public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
