package beldetia.jchem.ws2base.configstore;

import beldetia.jchem.ws2base.util.PredicatesExt;
import beldetia.jchem.ws2common.configstore.KeyValueStore;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * In memory thread safe config store solution.
 */
public class InMemoryConfigStore extends AbstractConfigStore {
    
    /**
     * Json key used to store the string values in the json objects.
     */
    private static final String VALUE_KEY = "$value";
    
    /**
     * Separator used to split the key into elements to build the json object hierarchy.
     */
    private static final String PATH_SEPARATOR = ".";
    
    /**
     * Regex used to split the key into elements to build the json object hierarchy.
     */
    private static final String PATH_SEPARATOR_REGEX = Pattern.quote(PATH_SEPARATOR);
    
    /**
     * Internal representation of the stored data.
     */
    private final JsonObject delegate;
    
    /**
     * Every call returns the current time, so this store always reports itself as just modified.
     */
    @Override
    public Date lastModified() {
        return new Date();
    }
    
    /**
     * Returns the underlying modifiable json object.
     *
     * @return the underlying modifiable json object
     */
    private JsonObject getDelegate() {
        return delegate;
    }
    
    /**
     * Initializes a new config store instance backed by the given json object. The json object
     * is used directly, thus changes made through this config store are visible in it.
     *
     * @param delegate json object holding the stored data
     * @param scope scope of the config store
     */
    public InMemoryConfigStore(JsonObject delegate, String scope) {
        super(scope);
        this.delegate = delegate;
    }
    
    /**
     * Initializes a new instance with a null scope. The map content is copied to the underlying
     * internal representation thus changes made to the map will not affect this config store.
     *
     * @param nullScopeMap flat map of json elements to be parsed
     */
    public InMemoryConfigStore(Map<String, String> nullScopeMap) {
        this(parseMap(nullScopeMap), null);
    }
    
    /**
     * Initializes the internal representation from a map of flat json elements. The map keys
     * represent the long keys (using '.' as separator) of the json elements while the values
     * are the string values of the property.
     *
     * @param flatJson flat map of json elements to be parsed
     *
     * @return the json object representation
     */
    private static JsonObject parseMap(Map<String, String> flatJson) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, String> entry : flatJson.entrySet()) {
            put(object, entry.getKey(), entry.getValue());
        }
        return object;
    }
    
    /**
     * Creates a map that represents the contents of the given json object in a flat key - string value pairs.
     * The resulting map is unmodifiable.
     *
     * @param object to be converted
     * @param prefix key prefix of the object (null for the root)
     *
     * @return the flat map
     */
    private static Map<String, String> flattenJson(JsonObject object, String prefix) {
        // Each nested object is locked while its own entries are read; the lock for a child is
        // taken as the recursion descends into it.
        synchronized (object) {
            Map<String, String> flatJson = Maps.newLinkedHashMap();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // A "$value" entry holds the value of the path ending at this object, e.g.
                // {"a":{"$value":"1","b":{"$value":"2"}}} flattens to a=1, a.b=2.
                boolean isValueNode = VALUE_KEY.equals(entry.getKey());
                if (isValueNode) {
                    // With a null prefix the object is the flattening root, which may not hold a
                    // value of its own.
                    Preconditions.checkState(prefix != null, "Cannot contain value as root element!");
                    if (!entry.getValue().isJsonNull()) {
                        flatJson.put(prefix, entry.getValue().getAsString());
                    } else {
                        // A stored JsonNull is kept as a key mapped to null rather than dropped.
                        flatJson.put(prefix, null);
                    }
                } else {
                    String keyPrefix = (prefix == null ? "" : prefix + PATH_SEPARATOR) + entry.getKey(); 
                    // Children that are not objects, other than "$value", are skipped.
                    if (entry.getValue().isJsonObject()) {
                        Map<String, String> subEntry = flattenJson(entry.getValue().getAsJsonObject(), keyPrefix);
                        if (!subEntry.isEmpty()) {
                            flatJson.putAll(subEntry);
                        }
                    }
                }
            }
            return Collections.unmodifiableMap(flatJson);
        }
    }
    
    /**
     * Returns the string value at the given key path.
     *
     * @param object to use
     * @param path to be returned
     *
     * @return the given string value
     */
    private static String get(JsonObject object, String path) {
        // The separator is quoted because a bare "." would match any character. String.split drops
        // trailing empty elements, so "a.b." addresses the same node as "a.b".
        String[] pathElements = path.split(PATH_SEPARATOR_REGEX);
        // A missing intermediate element yields null, not an exception.
        return getForUpdate(object, pathElements, 0).getValue();
    }
    
    /**
     * Sets the given string value for the given key path.
     *
     * @param object to use
     * @param path to be used
     * @param value to be set
     *
     * @return the previous value (may be null)
     */
    private static String put(JsonObject object, String path, String value) {
        // Goes through update so that a plain put takes the same lock as a read-modify-write.
        return update(object, path, oldValue -> value);        
    }
    
    /**
     * Updates the content in an exclusive manner.
     *
     * @param object object to use
     * @param path content used
     * @param updater operator to be used
     *
     * @return old value
     */
    private static String update(JsonObject object, final String path, final KeyValueStore.PeekingUpdater<String> updater) {
        String[] pathElements = path.split(PATH_SEPARATOR_REGEX);
        // The root lock keeps the path from changing between finding the node and writing it, and
        // makes every write exclusive with the root-locked batches.
        synchronized (object) {
            ValueUpdater v = getForUpdate(object, pathElements, 0);
            // The sync object is the node holding "$value" if the path exists. Otherwise it is the
            // nearest existing ancestor, to which setValue attaches the new chain. The updater runs
            // while this lock is held.
            synchronized (v.getSyncObject()) {
                return v.setValue(updater.update(v.getValue()));
            }
        }
    }
    
    /**
     * Removes the object at the given path.
     *
     * @param object object to use
     * @param path object to be removed
     *
     * @return the previous value (may be null)
     */
    private static String remove(JsonObject object, String path) {
        String[] pathElements = path.split(PATH_SEPARATOR_REGEX);
        // Only the "$value" entry is removed. Child keys and the now possibly empty parent objects
        // stay in place. A missing path returns null. The locks are those of update.
        synchronized (object) {
            ValueUpdater v = getForUpdate(object, pathElements, 0);
            synchronized (v.getSyncObject()) {
                return v.clearValue();
            }
        }
    }
    
    /**
     * Returns an updater for the attribute at the given path. If the given elements do not
     * exist in the given json object they are created as parents when a value is set.
     *
     * Warning: Do not modify the attribute without synchronizing on the updater's sync object.
     *
     * @param object to be processed
     * @param pathElements to be retrieved
     * @param index of the path element to begin with
     *
     * @return the updater of the attribute
     */
    private static ValueUpdater getForUpdate(JsonObject object, final String[] pathElements, final int index) {
        // All elements are consumed, so this object is the node whose "$value" holds the value.
        if (index == pathElements.length) {
            return new SimpleValueUpdater(object);
        }
        // A missing element gets an updater that builds nothing until a value is set. Until then
        // reads return null and an empty map.
        JsonElement element = object.get(pathElements[index]);
        if (element == null) {
            return new ValueUpdater() {
                @Override
                public String setValue(String value) {
                    // Builds objects for the remaining elements and attaches them here, e.g. on
                    // {"a":{}}, putting "a.b.c"="x" adds {"c":{"$value":"x"}} as a.b.
                    SubMap subMap = createEmptySubMap(pathElements, index + 1);
                    subMap.getLeaf().addProperty(VALUE_KEY, value);
                    object.add(pathElements[index], subMap.getRoot());
                    // No previous value existed on this path.
                    return null;
                }
                @Override
                public String getValue() {
                    return null;
                }
                @Override
                public Object getSyncObject() {
                    return object;
                }
                @Override
                public String clearValue() {
                    return null;
                }
                @Override
                public Map<String, String> getSubMap(String keyPrefix) {
                    return Maps.newLinkedHashMap();
                }
            };
        } else if (element.isJsonObject()) {
            return getForUpdate(element.getAsJsonObject(), pathElements, index + 1);
        }
        // The path runs through a non-object element, such as a "$value" entry followed by further
        // elements.
        throw new IllegalStateException("Not a json object");
    }
    
    /**
     * Creates an empty json object as a value for a map with the given key elements as placeholders.
     *
     * @param pathElements to be used as keys
     * @param index of the key to begin with
     *
     * @return the root and the leaf element of the submap (can be the same object when the leaf is an empty object)
     */
    private static SubMap createEmptySubMap(String[] pathElements, final int index) {
        // The chain below the root is built lazily by getLeaf. Each call adds fresh objects, so
        // getLeaf is called once per sub map. When index equals the length, root and leaf are the
        // same object.
        final JsonObject subelement = new JsonObject();
        return new SubMap() {
            @Override
            public JsonObject getRoot() {
                return subelement;
            }
            @Override
            public JsonObject getLeaf() {
                if (index < pathElements.length) {
                    SubMap s = createEmptySubMap(pathElements, index + 1);
                    subelement.add(pathElements[index], s.getRoot());
                    return s.getLeaf();
                } else {
                    return subelement;
                }
            }
        };
    }
    
    /**
     * A chain of newly created json objects, given by its root and its leaf.
     */
    private static interface SubMap {
        JsonObject getRoot();
        JsonObject getLeaf();
    }
    
    /**
     * Can update the value of the given json object safely.
     */
    private static interface ValueUpdater {
        Object getSyncObject();
        String setValue(String value);
        String getValue();
        String clearValue();
        Map<String, String> getSubMap(String keyPrefix);
    }
    
    /**
     * Updates the value stored in the given json object.
     */
    private static class SimpleValueUpdater implements ValueUpdater {
        
        private JsonObject object;
        SimpleValueUpdater(JsonObject object) {
            this.object = object;
        }
        @Override
        public String setValue(String value) {
            String oldValue = getValue();
            // Gson stores a null value as JsonNull, so the key stays present and getValue reports
            // null.
            object.addProperty(VALUE_KEY, value);
            return oldValue;
        }
        @Override
        public String getValue() {
            JsonElement value = object.get(VALUE_KEY);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
        @Override
        public Object getSyncObject() {
            return object;
        }
        @Override
        public String clearValue() {
            String oldValue = getValue();
            object.remove(VALUE_KEY);
            return oldValue;
        }
        @Override
        public Map<String, String> getSubMap(String keyPrefix) {
            return flattenJson(object, keyPrefix);
        }
    };
    
    @Override
    public String get(Object key) {
        // A key that is not a String fails with ClassCastException.
        return get(getDelegate(), (String) key);
    }
    
    @Override
    public String put(String key, String value) {
        return put(getDelegate(), key, value);
    }
    
    @Override
    public String remove(Object key) {
        return remove(getDelegate(), (String) key);
    }
    
    @Override
    protected Set<Map.Entry<String, String>> immutableEntrySet() {
        // The result is a flattened snapshot; later changes to the store do not show in it.
        return flattenJson(getDelegate(), null).entrySet();
    }
    
    @Override
    public void clear() {
        // Keys are copied first, because removing from the json object while iterating its entry
        // set would break the iteration. The root lock keeps writes and entry set reads out
        // meanwhile.
        synchronized (getDelegate()) {
            Set<String> allProperties = Sets.newHashSet(
                    Iterables.transform(getDelegate().entrySet(), entry -> entry.getKey()));
            for (String property : allProperties) {
                getDelegate().remove(property);
            }
        }
    }
    
    @Override
    public String update(String key, KeyValueStore.PeekingUpdater<String> updater) {
        return update(getDelegate(), key, updater);
    }
    
    @Override
    public void putAll(Map<? extends String, ? extends String> m) {
        // Holding the root lock makes the batch exclusive with other root-locked batches. Each put
        // also locks its own node, and the lock is reentrant when the node is the root.
        synchronized (getDelegate()) {
            for (Map.Entry<? extends String, ? extends String> entry : m.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }
    
    @Override
    public void updateAll(Set<String> keys, KeyValueStore.PeekingBatchUpdater<String> updater) {
        // Keys left out of the updater's result keep their stored values; nothing is removed. The
        // root lock is held from the read to the write, so no other write falls between them.
        synchronized (getDelegate()) {
            Map<String, String> oldValues = getAll(keys);
            putAll(updater.update(oldValues));
        }
    }
    
    @Override
    public Map<String, String> getAll(Set<String> keySet) {
        synchronized (getDelegate()) {
            Map<String, String> result = Maps.newLinkedHashMap();
            for (String key : keySet) {
                String value = get(key);
                // Keys that are absent or hold null are omitted from the result.
                if (value != null) {
                    result.put(key, value);                
                }
            }
            return result;
        }
    }
    
    @Override
    public int removeAll(Set<String> keySet) {
        int counter = 0;
        for (String key : keySet) {
            // Only keys that held a non-null value are counted.
            if (remove(key) != null) {
                counter++;
            }
        }
        return counter;
    }
    
    @Override
    public Map<String, String> getAllForPrefix(String keyPrefix, boolean cut) {
        String modifiedKeyPrefix = new String(keyPrefix);
        // The trailing separator is stripped, so "a.b." and "a.b" address the same node.
        if (keyPrefix.endsWith(PATH_SEPARATOR)) {
            modifiedKeyPrefix = keyPrefix.substring(0, keyPrefix.length() - PATH_SEPARATOR.length());
        }
        // Example: with a.b.x=1 and a.b.y.z=2, prefix "a.b." gives {a.b.x=1, a.b.y.z=2}, and with
        // cut it gives {x=1, y.z=2}. With cut, the node at the prefix must not hold a value
        // itself, or flattening throws. A missing prefix gives an empty map.
        return getForUpdate(getDelegate(), 
                            modifiedKeyPrefix.split(PATH_SEPARATOR_REGEX), 0).getSubMap(cut ? null : modifiedKeyPrefix);
    }

    @Override
    public void updateAllForPrefix(String keyPrefix, KeyValueStore.PeekingBatchUpdater<String> updater) {
        // Keys dropped from the updater's result stay stored. As in updateAll, the root lock is
        // held from the read to the write.
        synchronized (getDelegate()) {
            Map<String, String> oldValues = getAllForPrefix(keyPrefix, false);
            putAll(updater.update(oldValues));
        }
    }

    @Override
    public Map<String, String> getAllForPrefixes(Set<String> keyPrefixes) {
        Map<String, String> result = Maps.newLinkedHashMap();
        for (String keyPrefix : keyPrefixes) {
            // Keys returned for several prefixes are merged, with later entries overwriting
            // earlier ones.
            result.putAll(getAllForPrefix(keyPrefix, false));
        }
        return result;
    }
    
    @Override
    public int retainAllForPrefixes(Set<String> keyPrefixes) {
        // Removes keys matched by none of the startsWith predicates. An empty prefix set removes
        // every key.
        return retainAll(Iterables.transform(keyPrefixes, prefix -> Predicates.not(PredicatesExt.startsWith(prefix, false))));
    }
    
    @Override
    public int retainAll(Set<String> keys) {
        return retainAll(Iterables.transform(keys, key -> Predicates.not(Predicates.equalTo(key))));
    }
    
    private int retainAll(Iterable<Predicate<String>> keyPredicates) {
        // The matching keys are collected into a separate set before removal starts.
        Set<String> keysToRemove = Sets.newHashSet(Iterables.filter(keySet(), Predicates.and(keyPredicates)));
        return removeAll(keysToRemove);
    }
}
