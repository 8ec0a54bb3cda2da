package beldetia.jchem.ws2base;

import beldetia.jchem.ws2base.util.StackTraces;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.CacheStats;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.Map;

public class CacheStatsHandler {

    /**
     * While false, builders pass through unchanged and the built caches record no hit, miss or
     * load statistics, so their stats stay at zero.
     */
    private static final boolean RECORD_STATS = false;

    /**
     * Weak values let a cache be collected once its owner drops it, instead of being kept alive by
     * this registry.
     */
    private static final Cache<String, Cache<?, ?>> CACHES = CacheBuilder.newBuilder().weakValues().build();

    /**
     * Builds the cache, prepared for recording statistics, and registers it.
     */
    public static <K, V> Cache<K, V> buildCache(CacheBuilder<Object, Object> builder) {
        // Stat recording has to be set on the builder before build(); it cannot be switched on
        // afterwards.
        Cache<K, V> cache = prepareForStatRecording(builder).build();

        register(cache);

        return cache;
    }

    /**
     * Builds the loading cache, prepared for recording statistics, and registers it.
     */
    public static <K, V> LoadingCache<K, V> buildCache(CacheBuilder<Object, Object> builder, CacheLoader<K, V> loader) {
        LoadingCache<K, V> cache = prepareForStatRecording(builder).build(loader);

        register(cache);

        return cache;
    }

    private static CacheBuilder<Object, Object> prepareForStatRecording(CacheBuilder<Object, Object> builder) {
        return RECORD_STATS ?
                builder.recordStats() :
                builder;
    }

    private static String getCacheName(Cache<?, ?> cache) {
        // Get the stack trace element of the class/method instantiating the cache.
        StackTraceElement element = Iterables.getOnlyElement(StackTraces.getStacktrace(2, 1));

        // Use file name, line number and object identity to make it easier debugging and reduce the probability
        // of collisions as many different caches may be created by the same class.
        return element.getFileName() + '.' + element.getLineNumber() + '.' + System.identityHashCode(cache);
    }

    private static void register(Cache<?, ?> cache) {
        // Not used for now.
    }

    /**
     * Use this to fetch cache statistics.
     */
    public static Map<String, CacheStats> getStats() {
        // The result is a live view: stats() is called again each time a value is read, so numbers
        // are current at read time.
        Map<String, Cache<?, ?>> caches = CACHES.asMap();

        return Maps.transformValues(caches, cache -> cache.stats());
    }
}
