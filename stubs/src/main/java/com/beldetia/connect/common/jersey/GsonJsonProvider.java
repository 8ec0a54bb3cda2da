/* Stand-in for the connect-common library's GsonJsonProvider: only its shared Gson (see README, "Stand-ins"). */
package com.beldetia.connect.common.jersey;

import com.beldetia.connect.common.serialization.DefaultGsonBuilder;
import com.google.gson.Gson;

public final class GsonJsonProvider {

    private static final Gson GSON = DefaultGsonBuilder.createGsonDefaultBuilder().create();

    private GsonJsonProvider() {
    }

    /**
     * The shared Gson of the default setup.
     */
    public static Gson getGson() {
        return GSON;
    }
}
