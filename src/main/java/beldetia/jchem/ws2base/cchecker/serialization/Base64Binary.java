/*
 * Wraps the bytes decoded from a JSON string that holds Base64 text. The private constructor
 * leaves the Gson deserializer below as the only way to build an instance.
 */
package beldetia.jchem.ws2base.cchecker.serialization;

import com.google.common.io.BaseEncoding;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class Base64Binary {
    static final JsonDeserializer<Base64Binary> DESERIALIZER = new JsonDeserializer<Base64Binary>() {

        // Base64 encoding with a newline every 76 characters; when decoding, Guava skips the
        // separator characters, so wrapped input decodes too.
        private final BaseEncoding encoding = BaseEncoding.base64().withSeparator("\n", 76);

        @Override
        public Base64Binary deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            // Non-string JSON or invalid Base64 makes this throw instead of returning a value.
            return new Base64Binary(encoding.decode(json.getAsString()));
        }
    };

    private final byte[] value;

    private Base64Binary(final byte[] value) {
        this.value = value;
    }

    public byte[] decodedValue() {
        // Returns the stored array itself, not a copy.
        return value;
    }
}
