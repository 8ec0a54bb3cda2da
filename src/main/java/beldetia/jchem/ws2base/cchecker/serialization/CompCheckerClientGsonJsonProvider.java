package beldetia.jchem.ws2base.cchecker.serialization;

import com.beldetia.connect.common.rest.AbstractGsonJsonProvider;
import com.beldetia.connect.common.serialization.DefaultGsonBuilder;
import com.beldetia.connect.common.serialization.GsonProvider;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

/**
 * Custom provider to override the (de)serialization of certain (domain) classes with custom ones.
 *
 */
@Provider
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class CompCheckerClientGsonJsonProvider extends AbstractGsonJsonProvider {

    /**
     * Registers type adapters for the default Gson.
     *
     * @see DefaultGsonBuilder#createGsonDefaultBuilder()
     * @see com.google.gson.Gson
     * @see com.google.gson.TypeAdapter
     */
    @Override
    protected GsonProvider getGsonProvider() {
        // Both arguments are ignored and a new Gson is built on every call, so EncodedString and
        // Base64Binary values always decode through their own deserializers.
        return (resourceClass, objectType) -> DefaultGsonBuilder.createGsonDefaultBuilder()
                .registerTypeAdapter(EncodedString.class, EncodedString.DESERIALIZER)
                .registerTypeAdapter(Base64Binary.class, Base64Binary.DESERIALIZER)
                .create();
    }

    // No resource class is tied to this provider.
    @Override
    protected Class<?> getResourceClass() {
        return null;
    }

}
