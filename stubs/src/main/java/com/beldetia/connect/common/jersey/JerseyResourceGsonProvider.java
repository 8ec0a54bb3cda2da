/* Stand-in for the connect-common library's JerseyResourceGsonProvider (see README, "Stand-ins"). */
package com.beldetia.connect.common.jersey;

import com.beldetia.connect.common.rest.AbstractGsonJsonProvider;
import com.beldetia.connect.common.serialization.DefaultGsonBuilder;
import com.beldetia.connect.common.serialization.GsonProvider;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.gson.Gson;

import java.util.List;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

/**
 * Server-side JSON reader and writer for the resources whose class lies in one of the given
 * packages (or their subpackages). One Gson, made by {@link #createGson()} on first use, serves
 * every type.
 */
public class JerseyResourceGsonProvider extends AbstractGsonJsonProvider {

    private final String[] packages;
    private final Supplier<Gson> gson = Suppliers.memoize(this::createGson);

    /**
     * Injected by Jersey; null outside a request, where every type is served.
     */
    @Context
    private UriInfo uriInfo;

    public JerseyResourceGsonProvider(String[] packages) {
        this.packages = packages;
    }

    public Gson createGson() {
        return DefaultGsonBuilder.createGsonDefaultBuilder().create();
    }

    @Override
    protected GsonProvider getGsonProvider() {
        return (resourceClass, objectType) -> gson.get();
    }

    @Override
    protected Class<?> getResourceClass() {
        return null;
    }

    /**
     * JSON of the matched resource (the innermost one, for sub-resources) when it is in one of
     * the packages.
     */
    @Override
    protected boolean isJson(Class<?> type, MediaType mediaType) {
        if (!super.isJson(type, mediaType)) {
            return false;
        }
        List<Object> resources = uriInfo == null ? null : uriInfo.getMatchedResources();
        if (resources == null || resources.isEmpty()) {
            return true;
        }
        String resourceClass = resources.get(0).getClass().getName();
        for (String prefix : packages) {
            if (resourceClass.startsWith(prefix + ".")) {
                return true;
            }
        }
        return false;
    }
}
