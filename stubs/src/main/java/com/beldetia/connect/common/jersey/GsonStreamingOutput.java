/* Stand-in for the connect-common library's GsonStreamingOutput (see README, "Stand-ins"). */
package com.beldetia.connect.common.jersey;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.StreamingOutput;

/**
 * A response body that subclasses write as JSON, in UTF-8, as it is produced.
 */
public abstract class GsonStreamingOutput implements StreamingOutput {

    private final Gson gson;

    public GsonStreamingOutput(Gson gson) {
        this.gson = gson;
    }

    /**
     * Writes the body through jsonWriter; writer is the text stream under it, for raw text.
     */
    protected abstract void writeJson(Gson gson, JsonWriter jsonWriter, Writer writer) throws IOException, WebApplicationException;

    @Override
    public void write(OutputStream output) throws IOException, WebApplicationException {
        Writer writer = new OutputStreamWriter(output, StandardCharsets.UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        writeJson(gson, jsonWriter, writer);
        jsonWriter.flush();
    }
}
