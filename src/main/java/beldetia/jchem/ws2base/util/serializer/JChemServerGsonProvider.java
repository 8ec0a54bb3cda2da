/*
 * Jersey Gson provider that logs a version banner when the class is first loaded, passes the
 * beldetia.jchem prefix to the parent constructor, and supplies the Gson produced by
 * WsGsonBuilder.
 */
package beldetia.jchem.ws2base.util.serializer;

import beldetia.jchem.ws2common.util.JChemWsVersionInfo;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.beldetia.connect.common.jersey.JerseyResourceGsonProvider;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class JChemServerGsonProvider extends JerseyResourceGsonProvider {

    private static final Logger LOG = LoggerFactory.getLogger(JChemServerGsonProvider.class);

    static {
        // This runs in the static initializer, once per class initialization and before any
        // instance exists, so the banner and version appear only once per class loader.
        LOG.info(
                "\r\n"
                + "     _________               _      __    __     ____             _           \r\n"
                + " __ / / ___/ /  ___ __ _    | | /| / /__ / /    / __/__ _____  __(_)______ ___\r\n"
                + "/ // / /__/ _ \\/ -_)  ' \\   | |/ |/ / -_) _ \\  _\\ \\/ -_) __/ |/ / / __/ -_|_-<\r\n"
                + "\\___/\\___/_//_/\\__/_/_/_/   |__/|__/\\__/_.__/ /___/\\__/_/  |___/_/\\__/\\__/___/\r\n"
                + " :: Thank you for using JChem Web Services! :: (v" + JChemWsVersionInfo.getVersion() + ")\r\n");
    }

    public JChemServerGsonProvider() {
        super(new String[]{"beldetia.jchem"});
    }

    /**
     * Delegates to WsGsonBuilder instead of building a Gson here.
     */
    @Override
    public Gson createGson() {
        return WsGsonBuilder.getGson();
    }

}
