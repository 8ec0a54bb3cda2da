/* Stand-in for the connect-common library's GsonProvider (see README, "Stand-ins"). */
package com.beldetia.connect.common.serialization;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Chooses the Gson that reads or writes an object of a type for a resource class (which may be
 * null).
 */
public interface GsonProvider {
    Gson getGson(Class<?> resourceClass, Type objectType);
}
