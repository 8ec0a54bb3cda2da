/*
 * Holds molecules in a Guava cache under keys made by a replaceable key function, and wraps a
 * binary image calculator in a caching calculator. Both caches stay null until initCacheInstances
 * runs. A Spring-created instance goes through the private constructor, gets its optional override
 * configurations injected, and builds the caches in afterPropertiesSet with autowiring. A
 * hand-built instance builds them at once in the three-argument constructor without autowiring.
 * The instance registers itself on the event bus, so invalidation events remove molecule entries
 * by key or clear them all.
 */
package beldetia.jchem.ws2base;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.dto.ChProcessResultItem;
import beldetia.jchem.ws2base.mapping.DefaultCacheKeyFunction;
import beldetia.jchem.ws2base.mapping.calculators.BinaryImageCalculator;
import beldetia.jchem.ws2base.mapping.calculators.CachingFieldCalculator;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.InvalidateCalculatorCacheEvent;
import beldetia.jchem.ws2base.mapping.dto.MoleculeImage;
import beldetia.jchem.ws2base.util.CacheConfiguration;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2base.util.spring.ApplicationContextUtils;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ConfigurableApplicationContext;

public class InMemoryGlobalCache implements GlobalCache, InitializingBean {

    private static final Logger LOG = LoggerFactory.getLogger(InMemoryGlobalCache.class);
    /**
     * The image cache takes this function when it is built, so a later setter call changes only
     * the keys used for molecules.
     */
    private ParallelProcessor.CacheKeyFunction<String, ChMolecule> cacheKeyFunction = new DefaultCacheKeyFunction();

    /**
     * These defaults are not used directly: each is merged with its optional Spring override
     * through overrideFrom when the caches are built.
     */
    private CacheConfiguration imageCacheConfiguration =
            CacheConfiguration.create("globalImageCacheDefault")
                    .maximumSize(3000)
                    .expireAfterAccessMinutes(15);
    private CacheConfiguration moleculeCacheConfiguration =
            CacheConfiguration.create("globalMoleculeCacheDefault")
                    .maximumSize(3000)
                    .expireAfterAccessMinutes(15);

    /**
     * With required=false the field stays null when no bean carries this qualifier, and
     * overrideFrom then gets null.
     */
    @Autowired(required = false)
    @Qualifier("globalImageCacheConfig")
    private CacheConfiguration imageCacheConfigurationOverride;

    @Autowired(required = false)
    @Qualifier("globalMoleculeCacheConfig")
    private CacheConfiguration moleculeCacheConfigurationOverride;

    private Cache<String, ChMolecule> moleculeCache = null;

    private CachingFieldCalculator<MoleculeImage, ChMolecule, ImageParameters> binaryImageCache = null;

    private final ConfigurableApplicationContext context;
    private final EventBus eventBus;

    /**
     * Registering on the event bus here lets invalidateCache receive events before the caches
     * exist. A null bus fails with a NullPointerException, but a null context only logs a warning
     * later.
     */
    @Autowired
    private InMemoryGlobalCache(ConfigurableApplicationContext context, EventBus eventBus) {
        this.context = context;
        this.eventBus = Preconditions.checkNotNull(eventBus, "EventBus context is required for GlobalCacheImpl!");
        this.eventBus.register(this);
    }

    /**
     * A non-null configuration replaces both defaults, so the molecule and image caches share one
     * size and expiry setting. The caches are built right away, without autowiring the calculator.
     */
    public InMemoryGlobalCache(ConfigurableApplicationContext context, EventBus eventBus, CacheConfiguration cacheConfiguration) {
        this(context, eventBus);
        if(cacheConfiguration != null) {
            setMoleculeCacheConfiguration(cacheConfiguration);
            setImageCacheConfiguration(cacheConfiguration);
        }
        initCacheInstances(false);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        initCacheInstances(true);
    }

    /**
     * Each call builds new cache instances, and any entries held by the old ones are dropped. With
     * autowire set and a context present, the image calculator gets its Spring dependencies before
     * it is wrapped.
     */
    private void initCacheInstances(boolean autowire) {
        moleculeCache = CacheStatsHandler.buildCache(
                moleculeCacheConfiguration.overrideFrom(moleculeCacheConfigurationOverride)
                .apply(CacheBuilder.newBuilder())
        );

        ParameterizedFieldCalculator<MoleculeImage, ChMolecule, ImageParameters> imageCalculator = new BinaryImageCalculator();
        if (autowire) {
            if (context != null) {
                ApplicationContextUtils.manualAutowire(context, imageCalculator);
            } else {
                LOG.warn("Spring application context not found. Please provide one for being able to use advanced " +
                        "calculator functionalities!");
            }
        }

        binaryImageCache = new CachingFieldCalculator<>(
                eventBus,
                imageCalculator,
                cacheKeyFunction,
                imageCacheConfiguration.overrideFrom(imageCacheConfigurationOverride)
        );
    }

    @Subscribe
    public void invalidateCache(InvalidateCalculatorCacheEvent<ChMolecule> event) {
        // An empty key list means invalidate everything. Otherwise molecules whose key comes out
        // null are skipped: for two molecules where one cannot be keyed, only one entry is
        // removed.
        if (!event.getKeysToInvalidate().isEmpty()) {
            Iterable<String> invalidateKeys =
                    FluentIterable.from(event.getKeysToInvalidate())
                            .transform(cacheKeyFunction::generateCacheKey)
                            .filter(Predicates.notNull());
            moleculeCache.invalidateAll(invalidateKeys);
        } else {
            moleculeCache.invalidateAll();
        }
    }

    @Override
    public String cacheMolecule(ChMolecule m) {
        // This is a fast path for a molecule that already carries a key still held in the cache.
        // If the entry has expired, the key is generated again below.
        if (m.getCacheKey() != null && getMoleculeIfPresent(m.getCacheKey()) != null) {
            return m.getCacheKey();
        }

        String cacheKey = cacheKeyFunction.generateCacheKey(m);

        if (cacheKey == null) {
            return null;
        }

        // The caller's molecule is changed here, so a later call can take the fast path above.
        m.setCacheKey(cacheKey);

        // An existing entry is kept, not replaced, so the key returned may map to an earlier
        // molecule with the same key.
        if (!moleculeCache.asMap().containsKey(cacheKey)) {
            moleculeCache.put(cacheKey, m);
        }

        return cacheKey;
    }

    @Override
    public ChMolecule getMoleculeIfPresent(String key) {
        // cacheMolecule answers null for a molecule it cannot key
        return key == null ? null : moleculeCache.getIfPresent(key);
    }


    /**
     * The result is all or nothing and keeps input order: for three results where the second is
     * not cached, the answer is null even though the first was found. An empty input gives an
     * empty list.
     */
    @Override
    public List<ChMolecule> getMoleculesIfPresent(List<? extends ChProcessResultItem> searchResults) {
        List<ChMolecule> result = Lists.newArrayList();
        for(ChProcessResultItem searchResult : searchResults) {
            // Wrapping the search result as a ChMolecule lets it go through the same key function
            // that cacheMolecule used.
            String cacheKey = cacheKeyFunction.generateCacheKey(new ChMolecule(searchResult));
            if (cacheKey == null) {
                // not possible to interpret a search result uniquely
                return null;
            }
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

    /**
     * Returns the caching wrapper rather than the raw calculator. It is null until the caches are
     * built.
     */
    @Override
    public ParameterizedFieldCalculator<MoleculeImage, ChMolecule, ImageParameters> getBinaryImageCalculator() {
        return binaryImageCache;
    }

    public CacheConfiguration getImageCacheConfiguration() {
        return imageCacheConfiguration;
    }

    public void setImageCacheConfiguration(CacheConfiguration imageCacheConfiguration) {
        this.imageCacheConfiguration = imageCacheConfiguration;
    }

    public CacheConfiguration getMoleculeCacheConfiguration() {
        return moleculeCacheConfiguration;
    }

    public void setMoleculeCacheConfiguration(CacheConfiguration moleculeCacheConfiguration) {
        this.moleculeCacheConfiguration = moleculeCacheConfiguration;
    }

}
