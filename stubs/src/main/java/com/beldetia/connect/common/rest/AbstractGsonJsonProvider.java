/* Stand-in for the connect-common library's AbstractGsonJsonProvider: a Jersey JSON reader and writer on Gson (see README, "Stand-ins"). */
package com.beldetia.connect.common.rest;

import com.beldetia.connect.common.serialization.GsonProvider;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;

/**
 * Reads and writes JSON bodies (media subtype "json") in UTF-8 with the Gson that
 * {@link #getGsonProvider()} chooses. Streaming outputs are left to write themselves.
 */
public abstract class AbstractGsonJsonProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

    protected abstract GsonProvider getGsonProvider();

    /**
     * The resource class handed to the Gson provider; null when none is tied to this provider.
     */
    protected abstract Class<?> getResourceClass();

    protected boolean isJson(Class<?> type, MediaType mediaType) {
        return mediaType != null && "json".equalsIgnoreCase(mediaType.getSubtype())
                && !StreamingOutput.class.isAssignableFrom(type);
    }

    private Gson getGson(Type genericType) {
        return getGsonProvider().getGson(getResourceClass(), genericType);
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return isJson(type, mediaType);
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
        return getGson(genericType).fromJson(new InputStreamReader(entityStream, StandardCharsets.UTF_8), genericType);
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return isJson(type, mediaType);
    }

    @Override
    public long getSize(Object object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return -1;
    }

    @Override
    public void writeTo(Object object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
        Writer writer = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8);
        getGson(genericType).toJson(object, genericType, writer);
        writer.flush();
    }
}
