package beldetia.jchem.ws2common.configstore;

import java.util.Map;
import java.util.Set;

/**
 * A store whose values are changed by updaters that see the current values first.
 *
 * @param <T> the type of the values
 */
public interface KeyValueStore<T> {

    /**
     * Replaces the value of the key with the one the updater makes from the current value.
     *
     * @return the previous value, or null
     */
    T update(String key, PeekingUpdater<T> updater);

    /**
     * Hands the current values of the keys to the updater and stores the values it returns.
     */
    void updateAll(Set<String> keys, PeekingBatchUpdater<T> updater);

    /**
     * Makes a new value from the current one (null when there is none).
     */
    interface PeekingUpdater<T> {
        T update(T oldValue);
    }

    /**
     * Makes new values from the current ones.
     */
    interface PeekingBatchUpdater<T> {
        Map<? extends String, ? extends T> update(Map<String, T> oldValues);
    }
}
