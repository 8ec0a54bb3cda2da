/* Stand-in for the connect-common library's DefaultGsonBuilder (see README, "Stand-ins"). */
package com.beldetia.connect.common.serialization;

import com.google.gson.GsonBuilder;

public final class DefaultGsonBuilder {

    private DefaultGsonBuilder() {
    }

    /**
     * A new builder that writes NaN and infinite numbers and ISO 8601 dates.
     */
    public static GsonBuilder createGsonDefaultBuilder() {
        return new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    }
}
