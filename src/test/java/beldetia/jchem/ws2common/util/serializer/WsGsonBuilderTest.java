/*
 * Checks WsGsonBuilder's Gson in both directions. A DetailRequest read, written and read again
 * keeps its structures, input format and display settings. A FieldMapperResult row writes each
 * field as its value, or as an object holding the error message when the field's BatchResult holds
 * an error.
 */
package beldetia.jchem.ws2common.util.serializer;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2common.dto.DetailRequest;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;
import beldetia.jchem.ws2common.mapping.dto.FieldMapperResult;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.gson.Gson;

import org.junit.Test;

public class WsGsonBuilderTest {

    private static final Gson GSON = WsGsonBuilder.getGson();

    @Test
    public void detailRequestSurvivesARoundTrip() {
        String json = "{\"structures\":[{\"structure\":\"CCO\"}],\"inputFormat\":\"smiles\","
                + "\"display\":{\"include\":[\"logp\"],\"parameters\":{\"logp\":{\"method\":\"KLOP\"}},"
                + "\"displayMoleculeOptions\":{\"displayColumn\":\"cd_structure\"}}}";
        // Parsing, writing and parsing again means a value lost either in reading or in writing
        // fails an assertion below.
        DetailRequest request = GSON.fromJson(GSON.toJson(GSON.fromJson(json, DetailRequest.class)), DetailRequest.class);

        assertEquals("CCO", request.getStructures().get(0).get("structure"));
        assertEquals("smiles", request.getInputFormat());
        assertEquals("[logp]", request.getDisplay().getInclude().toString());
        // Display parameters stay raw JSON, so they are read with Gson's JsonObject accessors.
        assertEquals("KLOP", request.getDisplay().getParameters().get("logp").getAsJsonObject().get("method").getAsString());
        assertEquals("cd_structure", request.getDisplay().getDisplayMoleculeOptions().getDisplayColumn());
    }

    @Test
    public void failedFieldIsWrittenAsItsErrorMessage() {
        FieldMapperResult result = new FieldMapperResult();
        BatchResultSet row = new BatchResultSet();
        row.put("mass", new BatchResult<>(46.07));
        // A BatchResult built from an exception holds it as its error, which is written as
        // {"error": message} below.
        row.put("logp", new BatchResult<>(new IllegalStateException("no license")));
        result.getData().add(row);

        assertEquals("{\"data\":[{\"mass\":46.07,\"logp\":{\"error\":\"no license\"}}]}", GSON.toJson(result));
    }
}
