/*
 * Converts ChMolecule values for Gson in both directions: serialize writes a molecule as one JSON
 * string holding its mrv export, and deserialize builds a new ChMolecule from the element's string
 * text with null as the second constructor argument.
 */
package beldetia.jchem.ws2base.dto;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class ChMoleculeJsonAdapter implements JsonSerializer<ChMolecule>, JsonDeserializer<ChMolecule> {

    private static final String DEFAULT_FORMAT = "mrv";

    @Override
    public ChMolecule deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        return new ChMolecule(json.getAsString(), null);
    }

    @Override
    public JsonElement serialize(ChMolecule src, Type typeOfSrc,
            JsonSerializationContext context) {
        try {
            return new JsonPrimitive(src.exportToFormat(DEFAULT_FORMAT));
        } catch (IOException e) {
            // An export IOException is not propagated; the molecule is written as JSON null
            // instead.
            return JsonNull.INSTANCE;
        }
    }
}
