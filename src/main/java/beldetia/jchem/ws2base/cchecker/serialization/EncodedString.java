/*
 * Holds the result of URL-decoding a JSON string value as UTF-8. The private constructor leaves
 * the Gson deserializer below as the only way to build an instance.
 */
package beldetia.jchem.ws2base.cchecker.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class EncodedString {
    static final JsonDeserializer<EncodedString> DESERIALIZER = new JsonDeserializer<EncodedString>() {

        private final Charset encoding = StandardCharsets.UTF_8;

        @Override
        public EncodedString deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            try {
                // "+" becomes a space and "%xx" escapes become UTF-8 bytes, so "a%20b+c" decodes
                // to "a b c"; a malformed escape throws IllegalArgumentException, which is not
                // caught here.
                return new EncodedString(URLDecoder.decode(json.getAsString(), encoding.name()));
            } catch (UnsupportedEncodingException e) {
                throw new JsonParseException(e.getMessage(), e);
            }
        }
    };

    private final String value;

    private EncodedString(final String value) {
        this.value = value;
    }

    public String decodedValue() {
        return value;
    }
}
