/*
 * Groups every injected image link generator by the structure reference class it declares. On
 * lookup, it wraps that class's group in one composite generator that asks each member in
 * ascending priority order and returns the first non-null link. Composites are built lazily and
 * kept in a Guava cache keyed by the requested class, so later lookups of the same class reuse
 * them. Lookups match the class exactly, and a class with no generators yields null rather than a
 * generator.
 */
package beldetia.jchem.ws2base.content.image;

import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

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

public class SpringImageLinkGeneratorProvider implements ImageLinkGeneratorProvider {
    private static final Logger LOG = LoggerFactory.getLogger(SpringImageLinkGeneratorProvider.class);
    /**
     * Values are ordered by priority, lowest first; because the tree set compares only priority, a
     * second generator with the same class and priority is dropped.
     */
    private final Multimap<Class<?>, ImageLinkGenerator<?>> imageLinkGenerators = MultimapBuilder
            .hashKeys()
            .treeSetValues(Ordering.natural().onResultOf((ImageLinkGenerator<?> generator) -> generator.priority()))
            .build();

    @Autowired
    public SpringImageLinkGeneratorProvider(List<ImageLinkGenerator<?>> imageLinkGenerators) {
        for (ImageLinkGenerator<?> imageLinkGenerator : imageLinkGenerators) {
            this.imageLinkGenerators.put(imageLinkGenerator.getStructureRefClass(), imageLinkGenerator);
        }
    }

    /**
     * Field initializers run before the constructor body despite the textual order; with no size
     * or expiry limit, each composite stays for the provider's lifetime.
     */
    private Cache<Class<?>, ImageLinkGenerator<?>> imageLinkGeneratorCache = CacheBuilder.newBuilder().build();

    @Override
    @SuppressWarnings("unchecked")
    public <T> ImageLinkGenerator<T> getImageLinkGenerator(Class<T> structureRefType) {
        try {
            return (ImageLinkGenerator<T>) imageLinkGeneratorCache.get(structureRefType, () -> {
                final Collection<ImageLinkGenerator<?>> candidates = imageLinkGenerators.get(structureRefType);

                // Returning null makes the Guava cache throw InvalidCacheLoadException and cache
                // nothing, so the caller gets null and later calls retry the lookup.
                if (candidates.isEmpty()) return null;
                // Composite generator: returns the first non-null link of the candidates in priority order
                return new ImageLinkGenerator(){
                    @Override
                    public URI generateImageLink(Object structureRef, String typeOverride, Integer widthOverride, Integer heightOverride, ImageParameters params, URI baseUri) {
                        for (ImageLinkGenerator candidate : candidates) {
                            try {
                                final URI imageLink = candidate.generateImageLink(structureRef, typeOverride, widthOverride, heightOverride, params, baseUri);
                                if (imageLink == null) {
                                    continue;
                                }
                                return imageLink;
                            } catch (Exception e){
                                // A failing candidate is logged and skipped, so the next one still
                                // gets a chance.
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
            LOG.warn(e.getCause().getMessage());
            return null;
        }
    }
}
