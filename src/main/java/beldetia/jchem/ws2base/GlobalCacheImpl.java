/*
 * Keeps an in-memory cache from generated keys to molecules, bounded by size and by time since
 * last access, and a caching image calculator that is built at startup. afterPropertiesSet must
 * run before any cache method, because moleculeCache and binaryImageCache stay null until then.
 * The size and expiry setters only matter if they are called before it. The same cacheKeyFunction
 * makes keys when storing, looking up and invalidating, so every side must agree on it. The
 * constructor registers the bean on the event bus, and invalidateCache then drops either the keys
 * of the event's molecules or every entry.
 */
package beldetia.jchem.ws2base;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.dto.ChProcessResultItem;
import beldetia.jchem.ws2base.mapping.DefaultCacheKeyFunction;
import beldetia.jchem.ws2base.mapping.calculators.BinaryImageCalculator;
import beldetia.jchem.ws2base.mapping.calculators.CachingFieldCalculator;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.dto.InvalidateCalculatorCacheEvent;
import beldetia.jchem.ws2base.mapping.dto.MoleculeImage;
import beldetia.jchem.ws2base.util.CacheConfiguration;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

import com.google.common.base.Function;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class GlobalCacheImpl implements GlobalCache, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(GlobalCacheImpl.class);
 
    /**
     * binaryImageCache receives this reference in afterPropertiesSet, so a later
     * setCacheKeyFunction changes the molecule cache's keys but not the image cache's.
     */
    private ParallelProcessor.CacheKeyFunction<String, ChMolecule> cacheKeyFunction = new DefaultCacheKeyFunction();
    /**
     * Read only in afterPropertiesSet. With the default, a molecule not read or written for 5
     * minutes expires.
     */
    private long expireAfterMinutes = 5;
    /**
     * Read only in afterPropertiesSet. With the default, the molecule cache holds at most 2000
     * entries.
     */
    private int maximumSize = 2000;

    private Cache<String, ChMolecule> moleculeCache = null;

    @Autowired
    private ApplicationContext context;

    @Autowired
    private EventBus eventBus;

    private CachingFieldCalculator<MoleculeImage, ChMolecule, ImageParameters> binaryImageCache = null;
    
    @Override
    public void afterPropertiesSet() throws Exception {
        moleculeCache = CacheBuilder.newBuilder()
                .maximumSize(maximumSize).expireAfterAccess(expireAfterMinutes, TimeUnit.MINUTES)
                .build();
        
        final ParameterizedFieldCalculator<MoleculeImage, ChMolecule, ImageParameters> imageCalculator = new BinaryImageCalculator();
        // The calculator is created with new, so Spring does not manage it; autowireBean injects
        // its dependencies into it.
        context.getAutowireCapableBeanFactory().autowireBean(imageCalculator);
        
        // Has its own fixed limits of 10000 entries and 30 minutes after access, independent of
        // maximumSize and expireAfterMinutes.
        binaryImageCache = new CachingFieldCalculator<MoleculeImage, ChMolecule, ImageParameters>(
                eventBus,
                imageCalculator,
                cacheKeyFunction,
                CacheConfiguration.create("globalImageCache").maximumSize(10000).expireAfterAccessMinutes(30));
    }
    
    @Autowired
    private GlobalCacheImpl(EventBus eventBus) {
        eventBus.register(this);
    }

    @Subscribe
    public void invalidateCache(InvalidateCalculatorCacheEvent<ChMolecule> event) {
        // An event with an empty key list clears the whole molecule cache.
        if (!event.getKeysToInvalidate().isEmpty()) {
            // Lists.transform returns a lazy view, so generateCacheKey runs while invalidateAll
            // iterates the keys.
            List<String> invalidateKeys = Lists.transform(event.getKeysToInvalidate(), new Function<ChMolecule, String>() {
                         @Override
                         public String apply(ChMolecule mol) {
                             return cacheKeyFunction.generateCacheKey(mol);

                         }
                     }
            );
            moleculeCache.invalidateAll(invalidateKeys);
        } else {
            moleculeCache.invalidateAll();
        }
    }


    @Override
    public String cacheMolecule(ChMolecule m) {
        // A molecule that still carries a live key returns it without a new key being generated.
        // If that entry has expired, a new key is generated and the molecule is stored again.
        if (m.getCacheKey() != null && this.getMoleculeIfPresent(m.getCacheKey()) != null) {
            return m.getCacheKey();
        }

        final String cacheKey = cacheKeyFunction.generateCacheKey(m);
        // A molecule without a key cannot be cached; m keeps its old cache key and the caller gets
        // null.
        if (cacheKey == null) {
            return null;
        }
        // The key is set on m even when another molecule already holds that key in the cache.
        m.setCacheKey(cacheKey);
        // The first molecule stored under a key is kept, and a later molecule with the same key is
        // not put.
        if (!moleculeCache.asMap().containsKey(cacheKey)) {
            moleculeCache.put(cacheKey, m);
        }
        return cacheKey;
    }

    @Override
    public ChMolecule getMoleculeIfPresent(String key) {
        // Guava caches reject null keys, so a null key is answered here with null.
        return key == null ? null : moleculeCache.getIfPresent(key);
    }

    @Override
    public List<ChMolecule> getMoleculesIfPresent(List<? extends ChProcessResultItem> searchResults) {
        List<ChMolecule> result = Lists.newArrayList();
        for (ChProcessResultItem searchResult : searchResults) {
            // The lookup key comes from a new ChMolecule wrapping the result, so it only hits if
            // it matches the key made when the molecule was cached.
            final String cacheKey = cacheKeyFunction.generateCacheKey(new ChMolecule(searchResult));
            ChMolecule molecule = getMoleculeIfPresent(cacheKey);
            if (molecule == null) {
                return null;
            }
            result.add(molecule);
        }
        return result;
    }

    public ParallelProcessor.CacheKeyFunction<String, ChMolecule> getCacheKeyFunction() {
        return cacheKeyFunction;
    }

    public void setCacheKeyFunction(ParallelProcessor.CacheKeyFunction<String, ChMolecule> cacheKeyFunction) {
        this.cacheKeyFunction = cacheKeyFunction;
    }

    public long getExpireAfterMinutes() {
        return expireAfterMinutes;
    }

    public void setExpireAfterMinutes(long expireAfterMinutes) {
        this.expireAfterMinutes = expireAfterMinutes;
    }

    public int getMaximumSize() {
        return maximumSize;
    }

    public void setMaximumSize(int maximumSize) {
        this.maximumSize = maximumSize;
    }

    public ParallelProcessor.Processor<MoleculeImage, ChMolecule, FieldMapperContext> getBinaryImageCache(ImageParameters parameters, URI baseUri) {
        return binaryImageCache.getProcessor(parameters, baseUri);
    }

    @Override
    public CachingFieldCalculator<MoleculeImage, ChMolecule, ImageParameters> getBinaryImageCalculator() {
        return binaryImageCache;
    }
}
