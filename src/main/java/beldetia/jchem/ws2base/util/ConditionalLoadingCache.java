/*
 * Caches values under a key plus an extra load parameter, where only the key decides identity and
 * the parameter is handed to the loader. Entries are refreshed a fixed time after being written,
 * but a refresh keeps the old value unless the eviction predicate accepts the key and old value,
 * in which case the loader runs again. invalidateAll likewise drops only entries the predicate
 * accepts.
 */
package beldetia.jchem.ws2base.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class ConditionalLoadingCache<K, P, V> {

    private final EvictionPredicate<K, V> evictionPredicate;
    private final LoadingCache<ParameterizedKey, V> cache;

    public ConditionalLoadingCache(long duration, TimeUnit unit, EvictionPredicate<K, V> evictionPredicate,
                       final ParameterizedCacheLoader<K, P, V> cacheLoader) {
        this.evictionPredicate = Preconditions.checkNotNull(evictionPredicate);
        // Only refreshAfterWrite is set, so nothing is removed by time or size; a refresh happens
        // on a get made after the duration has passed.
        this.cache = CacheBuilder.newBuilder()
                .refreshAfterWrite(duration, unit)
                .build(new CacheLoader<ConditionalLoadingCache<K, P, V>.ParameterizedKey, V>() {

                    private V load(ConditionalLoadingCache<K, P, V>.ParameterizedKey key, V oldValue) throws Exception {
                        // A first load (oldValue null) always calls the loader; on refresh the
                        // loader runs only if the predicate accepts the old entry, otherwise the
                        // old value is kept.
                        if ( oldValue != null && !evictionPredicate.apply(Maps.immutableEntry(key.getKey(), oldValue))) {
                            return oldValue;
                        } else {
                            return cacheLoader.load(key.getKey(), key.getParam());
                        }
                    }

                    @Override
                    public ListenableFuture<V> reload(ConditionalLoadingCache<K, P, V>.ParameterizedKey key, V oldValue) throws Exception {
                        // The refresh runs on the calling thread and its result is wrapped in an
                        // already completed future.
                        return Futures.immediateFuture(load(key, oldValue));
                    }

                    @Override
                    public V load(ConditionalLoadingCache<K, P, V>.ParameterizedKey key) throws Exception {
                        return load(key, null);
                    }
                });
    }

    /**
     * see {@link LoadingCache#get(Object)}
     */
    public V get(K key, P param) throws ExecutionException {
        // Only key counts for a hit, so a get with a different param for a cached key returns the
        // cached value without loading.
        return cache.get(new ParameterizedKey(key, param));
    }

    /**
     * Conditional batch invalidate.
     * see {@link LoadingCache#invalidateAll(Iterable)}.
     */
    public void invalidateAll() {
        // Unwraps each ParameterizedKey so the predicate sees the plain key and value; param plays
        // no part.
        Predicate<Map.Entry<ConditionalLoadingCache<K, P, V>.ParameterizedKey, V>> mapEvictionPredicate =
                Predicates.compose(
                        evictionPredicate,
                        entry -> Maps.immutableEntry(entry.getKey().getKey(), entry.getValue()));
        // Matching keys are copied into a set first, so the filtered live view is not read while
        // entries are being removed.
        Set<ConditionalLoadingCache<K, P, V>.ParameterizedKey> keysToInvalidate = Sets.newHashSet(
                Maps.filterEntries(cache.asMap(), mapEvictionPredicate)
                        .keySet());
        cache.invalidateAll(keysToInvalidate);
    }

    /**
     * Defines if given key:value can be evicted from cache.<p>
     * Separates access and<br>
     * values from<ul>
     * <li>{@link ConditionalLoadingCache#cache}.asMap()</li>
     * <li>{@link ConditionalLoadingCache#cache}.invalidateAll()</li></ul>
     */
    public static abstract class EvictionPredicate<K, V> implements Predicate<Map.Entry<K, V>> {

        /**
         * Final so subclasses implement only the two-argument form.
         */
        @Override
        public final boolean apply(Map.Entry<K, V> oldEntry) {
            return apply(oldEntry.getKey(), oldEntry.getValue());
        }

        public abstract boolean apply(K key, V value);
    }

    public interface ParameterizedCacheLoader<K, P, V> {
        V load(K k, P p) throws Exception;
    }

    private class ParameterizedKey {
        private final K key;
        private final P param;

        ParameterizedKey(K key, P param) {
            this.key = key;
            this.param = param;
        }

        public K getKey() {
            return key;
        }

        public P getParam() {
            return param;
        }

        /**
         * Hash and equality use key only, never param, keeping the two consistent: keys differing
         * only in param are one cache entry.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((key == null) ? 0 : key.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            @SuppressWarnings("unchecked")
            ConditionalLoadingCache<K,P,V>.ParameterizedKey other = (ParameterizedKey) obj;
            if (key == null) {
                if (other.key != null)
                    return false;
            } else if (!key.equals(other.key))
                return false;
            return true;
        }
    }
}
