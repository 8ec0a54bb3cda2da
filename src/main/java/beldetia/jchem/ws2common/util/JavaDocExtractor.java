package beldetia.jchem.ws2common.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up the Javadoc of class members.
 */
public final class JavaDocExtractor {

    private JavaDocExtractor() {
    }

    /**
     * Gives the Javadoc of a member (field or enum constant) of a class as a JSON object, or null
     * when there is none.
     */
    public interface JavaDocProvider {
        JsonObject getJavadoc(String className, String memberName);
    }

    /**
     * Reads the classpath resource "javadoc/{class name}.json": a JSON object mapping each member
     * name to its doc object. A class without such a resource has no docs. Each resource is read
     * once.
     */
    public static final JavaDocProvider CLASSPATH_DOC_PROVIDER = new JavaDocProvider() {
        private final Map<String, JsonObject> docsByClass = new ConcurrentHashMap<>();

        @Override
        public JsonObject getJavadoc(String className, String memberName) {
            JsonElement doc = docsByClass.computeIfAbsent(className, JavaDocExtractor::readDocs).get(memberName);
            return doc != null && doc.isJsonObject() ? doc.getAsJsonObject() : null;
        }
    };

    private static JsonObject readDocs(String className) {
        InputStream stream = JavaDocExtractor.class.getClassLoader().getResourceAsStream("javadoc/" + className + ".json");
        if (stream == null) {
            return new JsonObject();
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
