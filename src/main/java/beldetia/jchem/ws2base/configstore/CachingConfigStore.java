package beldetia.jchem.ws2base.configstore;

import beldetia.jchem.ws2common.configstore.ConfigStore;
import beldetia.jchem.ws2common.configstore.KeyValueStore;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Caches the entry set of a configStore in order to prevent
 * read once of all values the config store contains.
 */
public class CachingConfigStore implements ConfigStore {

    /**
     * Only entrySet and size read this cache; every other read goes straight to the delegate.
     */
    private volatile Supplier<Set<Entry<String,String>>> entrySetCache;

    private final ConfigStore delegate;

    /**
     * Resets the cached entry set. This method has to be called each time the original
     * config store changes to preserve consistency.
     */
    private void resetCache() {
        // memoize waits until the first get to call the delegate and then reuses that result.
        // Replacing the supplier makes the next read load the set again.
        entrySetCache = Suppliers.memoize(delegate::entrySet);
    }

    /**
     * Creates a new CachingConfigStore working over the given ConfigStore.
     *
     * @param delegate the inherent store this class built over.
     *                 It has to be thread safe and eagerly loaded.
     */
    public CachingConfigStore(ConfigStore delegate) {
        this.delegate = delegate;
        // The method reference reads delegate immediately, so it must already be assigned; a null
        // delegate throws NullPointerException here.
        resetCache();
    }

    /**
     * @see ConfigStore#getCurrentScope()
     */
    @Override
    public String getCurrentScope() {
        return delegate.getCurrentScope();
    }

    /**
     * @see ConfigStore#lastModified()
     */
    @Override
    public Date lastModified() {
        return delegate.lastModified();
    }

    /**
     * @see ConfigStore#getAll(Set)
     */
    @Override
    public Map<String,String> getAll(Set<String> keySet) {
        return delegate.getAll(keySet);
    }

    /**
     * @see ConfigStore#getAllForPrefix(String, boolean)
     */
    @Override
    public Map<String,String> getAllForPrefix(String keyPrefix, boolean cut) {
        return delegate.getAllForPrefix(keyPrefix, cut);
    }

    /**
     * @see ConfigStore#getAllForPrefixes(Set)
     */
    @Override
    public Map<String,String> getAllForPrefixes(Set<String> keyPrefixes) {
        return delegate.getAllForPrefixes(keyPrefixes);
    }

    /**
     * @see Map#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Reads like this one go to the delegate directly. They can see changes made to the
        // delegate from outside that size and entrySet miss until the next mutation through this
        // class.
        return delegate.isEmpty();
    }

    /**
     * @see Map#containsKey(Object)
     */
    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    /**
     * @see Map#containsValue(Object)
     */
    @Override
    public boolean containsValue(Object value) {
        return delegate.containsValue(value);
    }

    /**
     * @see Map#get(Object)
     */
    @Override
    public String get(Object key) {
        return delegate.get(key);
    }

    /**
     * @see Map#keySet()
     */
    @Override
    public Set<String> keySet() {
        return delegate.keySet();
    }

    /**
     * @see Map#values()
     */
    @Override
    public Collection<String> values() {
        return delegate.values();
    }

    /**
     * @see Map#equals(Object)
     */
    @Override
    public boolean equals(Object o) {
        return delegate.equals(o);
    }

    /**
     * @see ConfigStore#hashCode()
     */
    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    /**
     * @see ConfigStore#removeAll(Set)
     */
    @Override
    public int removeAll(Set<String> keySet) {
        // Every mutator resets the cache in finally, so a delegate that fails after changing part
        // of its data still leaves no stale entry set behind.
        try {
            return delegate.removeAll(keySet);
        } finally {
            resetCache();
        }
    }

    /**
     * @see ConfigStore#update(String, KeyValueStore.PeekingUpdater)
     */
    @Override
    public String update(String key, KeyValueStore.PeekingUpdater<String> updater) {
        try {
            return delegate.update(key, updater);
        } finally {
            resetCache();
        }
    }

    /**
     * @see ConfigStore#updateAll(Set, KeyValueStore.PeekingBatchUpdater)
     */
    @Override
    public void updateAll(Set<String> keys, KeyValueStore.PeekingBatchUpdater<String> updater) {
        try {
            delegate.updateAll(keys, updater);
        } finally {
            resetCache();
        }
    }

    /**
     * @see ConfigStore#updateAllForPrefix(String, KeyValueStore.PeekingBatchUpdater)
     */
    @Override
    public void updateAllForPrefix(String keyPrefix, KeyValueStore.PeekingBatchUpdater<String> updater) {
        try {
            delegate.updateAllForPrefix(keyPrefix, updater);
        } finally {
            resetCache();
        }
    }

    /**
     * @see ConfigStore#retainAllForPrefixes(Set)
     */
    @Override
    public int retainAllForPrefixes(Set<String> keyPrefixes) {
        try {
            return delegate.retainAllForPrefixes(keyPrefixes);
        } finally {
            resetCache();
        }
    }

    /**
     * @see ConfigStore#retainAll(Set)
     */
    @Override
    public int retainAll(Set<String> keys) {
        try {
            return delegate.retainAll(keys);
        } finally {
            resetCache();
        }
    }

    /**
     * @see ConfigStore#put(Object, Object)
     */
    @Override
    public String put(String key, String value) {
        try {
            return delegate.put(key, value);
        } finally {
            resetCache();
        }
    }

    /**
     * @see ConfigStore#remove(Object)
     */
    @Override
    public String remove(Object key) {
        try {
            return delegate.remove(key);
        } finally {
            resetCache();
        }
    }

    /**
     * @see ConfigStore#putAll(Map)
     */
    @Override
    public void putAll(Map<? extends String,? extends String> m) {
        try {
            delegate.putAll(m);
        } finally {
            resetCache();
        }
    }

    /**
     * @see ConfigStore#clear()
     */
    @Override
    public void clear() {
        try {
            delegate.clear();
        } finally {
            resetCache();
        }
    }

    /**
     * @see ConfigStore#size()
     */
    @Override
    public int size() {
        // Counted from the cached set so that it always agrees with entrySet, even if the delegate
        // was changed from outside.
        return entrySetCache.get().size();
    }

    /**
     * Returns the cached entry set {@link #entrySet()}.
     *
     * @see ConfigStore#entrySet()
     */
    @Override
    public Set<Entry<String, String>> entrySet() {
        return entrySetCache.get();
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return delegate.toString();
    }

}
