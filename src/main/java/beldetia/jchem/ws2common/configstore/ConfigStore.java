package beldetia.jchem.ws2common.configstore;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * A configuration: string keys mapped to string values, in a scope. Keys are usually dotted
 * paths, so a prefix selects a group of settings.
 */
public interface ConfigStore extends Map<String, String>, KeyValueStore<String> {

    /**
     * The scope of this configuration, or null when it has none.
     */
    String getCurrentScope();

    /**
     * The time of the last change.
     */
    Date lastModified();

    /**
     * The stored values of the given keys; keys without a value are left out.
     */
    Map<String, String> getAll(Set<String> keys);

    /**
     * The entries whose key starts with the prefix; with cut the prefix is removed from the keys.
     */
    Map<String, String> getAllForPrefix(String keyPrefix, boolean cut);

    /**
     * The entries whose key starts with any of the prefixes.
     */
    Map<String, String> getAllForPrefixes(Set<String> keyPrefixes);

    /**
     * Removes the keys.
     *
     * @return the number of entries removed
     */
    int removeAll(Set<String> keys);

    /**
     * Removes every key not among the given ones.
     *
     * @return the number of entries removed
     */
    int retainAll(Set<String> keys);

    /**
     * Removes every key that starts with none of the prefixes.
     *
     * @return the number of entries removed
     */
    int retainAllForPrefixes(Set<String> keyPrefixes);

    /**
     * Like {@link #updateAll(Set, PeekingBatchUpdater)} for the keys that start with the prefix.
     */
    void updateAllForPrefix(String keyPrefix, PeekingBatchUpdater<String> updater);
}
