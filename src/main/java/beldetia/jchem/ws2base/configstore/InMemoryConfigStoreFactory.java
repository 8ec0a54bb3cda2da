/*
 * Hands out InMemoryConfigStore views over shared JSON objects. A null or empty scope maps to one
 * object per factory, while each named scope maps to an object in a static cache, so every factory
 * in the JVM sees the same named-scope data. The constructor loads each Properties into the store
 * named by its "scope" property.
 */
package beldetia.jchem.ws2base.configstore;

import beldetia.jchem.ws2common.configstore.ConfigStore;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns in memory config stores.
 *
 */
public class InMemoryConfigStoreFactory implements ConfigStoreFactory {
    private static final Logger LOG = LoggerFactory.getLogger(InMemoryConfigStoreFactory.class);
    
    private JsonObject nullScopeDelegate;
    
    /**
     * Shared by all factory instances and built with no eviction, so named-scope data lasts as
     * long as the class is loaded.
     */
    private static LoadingCache<String, JsonObject> scopeCache;
    
    /**
     * Initializer
     */
    static {
        scopeCache = CacheBuilder.newBuilder().build(new CacheLoader<String, JsonObject>() {
            @Override
            public JsonObject load(String scope) throws Exception {
                return new JsonObject();
            }
        });
    }
    
    /**
     * Initializer
     *
     * @param initProps init properties
     */
    public InMemoryConfigStoreFactory(Properties... initProps) {
        nullScopeDelegate = new JsonObject();
        for (Properties init : initProps) {
            // A missing "scope" gives null, which loads into this factory's null-scope object.
            String scope = init.getProperty("scope");
            // Removed from the caller's Properties so it is not stored as a key.
            init.remove("scope");
            Map<String, String> props = new TreeMap<String, String>();
            for (String propName : init.stringPropertyNames()) {
                props.put(propName, init.getProperty(propName));
            }
            try {
                // Keys are put in sorted order, since the TreeMap orders them.
                getConfigStore(scope).putAll(props);
            } catch (Exception e) {
                // A failing Properties is logged and skipped, and the rest still load.
                LOG.warn(e.getMessage(), e);
            }
        }
    }
    
    @Override
    public ConfigStore getConfigStore(String scope) {
        if (scope == null || "".equals(scope)) {
            // Null and "" share one object, but the store keeps the scope as given.
            return new InMemoryConfigStore(nullScopeDelegate, scope);
        } else {
            try {
                return new InMemoryConfigStore(scopeCache.get(scope), scope);
            } catch (UncheckedExecutionException e) {
                throw (RuntimeException) e.getCause();
            } catch (ExecutionException e) {
                throw ExceptionHandler.asIllegalState(e.getCause());
            }
            
        }
    }
}
