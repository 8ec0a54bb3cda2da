package beldetia.jchem.ws2base.configstore;

import beldetia.jchem.ws2common.configstore.ConfigStore;
import beldetia.jchem.ws2common.dbmeta.DBMetaDataProvider;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Config store adapter that can store and read json objects from the config store in multiple keys.
 *
 */
public class JsonConfigStoreAdapter {
    
    /**
     * Logging facility.
     */
    private static final Logger LOG = LoggerFactory.getLogger(JsonConfigStoreAdapter.class);
    
    /**
     * Json parsing.
     */
    private static final Gson GSON = WsGsonBuilder.getGson();
    
    /**
     * Separator used between key fields.
     */
    private static final String FIELD_SEPARATOR = ".";
    
    /**
     * Returns in memory config store.
     *
     * @param map serialized map
     *
     * @return the config store
     */
    private static ConfigStore getConfigStore(Map<String, String> map) {
        // A temporary in-memory store, used only to regroup a flat map for reading.
        return new InMemoryConfigStore(map);
    }
    
    /**
     * Stores the given object as serialized json objects in multiple properties.
     *
     * @param key of the object
     * @param object to serialize and store
     * @param config config store
     */
    public static void write(String key, Object object, ConfigStore config) {
        // Fields stored earlier but absent from this serialization are not removed.
        config.putAll(getFlattenedJsonObject(key, object));
    }
    
    /**
     * Writes updated json object into the config store.
     *
     * @param key of the json object
     * @param classOfT the class of the object
     * @param updater to be used
     * @param config config to update
     */
    public static <T> void readWrite(final String key,
                                    Class<T> classOfT,
                                    final DBMetaDataProvider.ObjectUpdater<T> updater,
                                    ConfigStore config) {
        // Old values arrive with full keys ("key.field") because cut is false, which is what read
        // expects. Fields missing from the updated object stay stored.
        config.updateAllForPrefix(key, oldValues -> {
            T old = read(key, classOfT, oldValues);
            return getFlattenedJsonObject(key, updater.update(old));
        });
    }
    
    /**
     * Stores the given objects as serialized json objects in multiple properties.
     *
     * @param objects to be stored comprises of key and object to serialize
     * @param config config store
     */
    public static <T> void writeBatch(Map<String, ?> objects, ConfigStore config) {
        Map<String, String> flattened = Maps.newLinkedHashMap();
        for (Map.Entry<String, ?> entry : objects.entrySet()) {
            // Entries for the same flattened key overwrite earlier ones.
            flattened.putAll(getFlattenedJsonObject(entry.getKey(), entry.getValue()));
        }
        config.putAll(flattened);
    }
    
    /**
     * Returns all simple fields one level deep as map flat map entries.
     *
     * @param key of the parent object
     * @param object to serialize
     *
     * @return map of the object keys as properties
     */
    private static Map<String, String> getFlattenedJsonObject(String key, Object object) {
        Map<String, String> flattened = Maps.newLinkedHashMap();
        JsonElement jsonTree = GSON.toJsonTree(object);
        // Primitives, arrays and null cannot be split into fields, so nothing is stored for them.
        if (!jsonTree.isJsonObject()) {
            LOG.warn("cannot store object as flattened json: {}", object);
            return flattened;
        }
        for (Map.Entry<String, JsonElement> jsonEntry : jsonTree.getAsJsonObject().entrySet()) {
            JsonElement value = jsonEntry.getValue();
            String stringValue = null;
            // Example: key "k" with {"name":"x","n":3,"tags":["a"]} gives k.name=x, k.n=3,
            // k.tags=["a"]. Only the first level is split; nested values keep their JSON text, and
            // a JsonNull field becomes the text "null".
            if (value.isJsonPrimitive()) {
                stringValue = value.getAsString();
            } else {
                stringValue = value.toString();
            }
            StringBuilder keyBuilder = new StringBuilder(key);
            keyBuilder.append(FIELD_SEPARATOR).append(jsonEntry.getKey());
            flattened.put(keyBuilder.toString(), stringValue);
        }
        return flattened;
    }
    
    /**
     * Reads the serialized objects into an object.
     *
     * @param key of the object
     * @param classOfT type of the object
     * @param map flat map of the serialized properties
     *
     * @return the object
     */
    private static <T> T read(String key, Class<T> classOfT, Map<String, String> map) {
        return read(key, classOfT, getConfigStore(map));
    }
    
    /**
     * Reads the serialized objects into an object.
     *
     * @param key of the object
     * @param classOfT type of the object
     * @param config config store
     *
     * @return the object
     */
    public static <T> T read(String key, Class<T> classOfT, ConfigStore config) {
        // The trailing separator keeps a sibling key such as "keyX" from matching "key".
        Map<String, String> subMap = config.getAllForPrefix(key + FIELD_SEPARATOR, false);
        return parse(key, subMap, classOfT);
    }
    
    /**
     * Returns all objects of the given keys.
     *
     * @param <T> object type
     * @param keys object keys
     * @param classOfT object class
     * @param config config store
     *
     * @return the object map of the keys
     */
    public static <T> Map<String, T> readAll(Set<String> keys, Class<T> classOfT, ConfigStore config) {
        Map<String, String> subMap = config.getAllForPrefixes(Sets.newHashSet(Collections2.transform(keys, keyPrefix -> keyPrefix + FIELD_SEPARATOR)));
        Map<String, T> result = Maps.newLinkedHashMap();
        // An empty map is returned when nothing matched. Otherwise every requested key gets an
        // entry, which is null when it has no stored fields.
        if (subMap == null || subMap.isEmpty()) {
            return result;
        }
        for (String key : keys) {
            result.put(key, parse(key, subMap, classOfT));
        }
        return result;
    }
    
    /**
     * Parses the object from the submap.
     *
     * @param <T> object class
     * @param key of the object
     * @param subMap to read from
     * @param classOfT type of the object
     *
     * @return the object or null
     */
    private static <T> T parse(String key, Map<String, String> subMap, Class<T> classOfT) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : subMap.entrySet()) {
            // Filters out fields of other objects (readAll passes one shared map) as well as a
            // value stored under exactly "key".
            if (entry.getKey().startsWith(key + FIELD_SEPARATOR)) {
                // Example: with key "k", entry "k.name" becomes field "name".
                String keyString = entry.getKey().substring(key.length() + FIELD_SEPARATOR.length());
                JsonElement jsonValue = null;
                // Text starting with a brace or bracket is reparsed so nested fields come back as
                // JSON. The text of a string field stays a string. Unparsable text falls back to a
                // plain string.
                if (entry.getValue() != null && !isStringField(classOfT, keyString)
                        && (entry.getValue().startsWith("{")
                                || entry.getValue().startsWith("["))) {
                    try {
                        jsonValue = GSON.fromJson(entry.getValue(), JsonElement.class);
                    } catch (Exception e) {
                        LOG.warn("error parsing a config store value as json: {}, {}, {}",
                                entry.getKey(), e.getMessage(), entry.getValue());
                        jsonValue = new JsonPrimitive(entry.getValue());
                    }
                } else {
                    jsonValue = new JsonPrimitive(entry.getValue());
                }
                json.add(keyString, jsonValue);
            }
        }
        // An object with no stored fields reads as null, not as an empty instance.
        if (json.entrySet().isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, classOfT);
    }
    
    /**
     * Tells whether the field serialized under the given name is a string field.
     *
     * @param type class of the object
     * @param name serialized name of the field
     *
     * @return true for a string field
     */
    private static boolean isStringField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (name.equals(GSON.fieldNamingStrategy().translateName(field))) {
                    return field.getType() == String.class;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the sub key of an element.
     */
    public static interface BatchSubkeyFunction<T> {
        String getSubKey(T element);
    }
}
