/*
 * Indexes every injected structure link generator by its declared structure reference class. A
 * lookup wraps that class's generators in a composite that calls each one in ascending priority
 * order and returns the first non-null StructureContent. The composite is created on first request
 * and reused from a Guava cache keyed by the exact requested class. A class with no registered
 * generators gets null.
 */
package beldetia.jchem.ws2base.content.structure;


import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Ordering;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SpringStructureLinkGeneratorProvider implements StructureLinkGeneratorProvider {
    private static final Logger LOG = LoggerFactory.getLogger(SpringStructureLinkGeneratorProvider.class);
    /**
     * Sorted by ascending priority; because the tree set treats equal priorities as equal
     * elements, only the first generator with a given class and priority is kept.
     */
    private final Multimap<Class<?>, StructureLinkGenerator<?>> structureLinkGenerators = MultimapBuilder
            .hashKeys()
            .treeSetValues(Ordering.natural().onResultOf((StructureLinkGenerator<?> generator) -> generator.priority()))
            .build();

    @Autowired
    public SpringStructureLinkGeneratorProvider(List<StructureLinkGenerator<?>> structureLinkGenerators) {
        for (StructureLinkGenerator<?> structureLinkGenerator : structureLinkGenerators) {
            this.structureLinkGenerators.put(structureLinkGenerator.getStructureRefClass(), structureLinkGenerator);
        }
    }

    /**
     * Initialized before the constructor body runs, whatever its position; it has no size or
     * expiry limit, so composites remain for the provider's lifetime.
     */
    private Cache<Class<?>, StructureLinkGenerator<?>> structureLinkGeneratorCache = CacheBuilder.newBuilder().build();

    @Override
    @SuppressWarnings("unchecked")
    public <T> StructureLinkGenerator<T> getStructureLinkGenerator(Class<T> structureRefType) {
        try {
            return (StructureLinkGenerator<T>) structureLinkGeneratorCache.get(structureRefType, () -> {
                final Collection<StructureLinkGenerator<?>> candidates = structureLinkGenerators.get(structureRefType);

                // Guava rejects a null load with InvalidCacheLoadException, caught below, so
                // nothing is cached and each later call repeats the check.
                if (candidates.isEmpty()) return null;
                // Composite generator: returns the first non-null content of the candidates in priority order
                return new StructureLinkGenerator(){
                    @Override
                    public StructureContent generateStructureLink(Object structureRef, URI baseUri) {
                        for (StructureLinkGenerator candidate : candidates) {
                            try {
                                final StructureContent content = candidate.generateStructureLink(structureRef, baseUri);
                                if (content == null) {
                                    continue;
                                }
                                return content;
                            } catch (Exception e){
                                // Exceptions from one candidate are logged by message only, and
                                // the loop tries the next.
                                LOG.warn(e.getMessage());
                            }
                        }
                        return null;
                    }

                    @Override
                    public Class getStructureRefClass() {
                        return structureRefType;
                    }

                    @Override
                    public int priority() {
                        return 0;
                    }
                };
            });
        } catch (CacheLoader.InvalidCacheLoadException e) {
            return null;
        } catch (ExecutionException | UncheckedExecutionException e) {
            // Loader failures arrive wrapped; only the cause's message is logged before returning
            // null.
            LOG.warn(e.getCause().getMessage());
            return null;
        }
    }
}
