/*
 * Wraps a parameterized calculator so that each distinct set of request parameters plus base URI
 * reuses one CachingProcessor, which caches per-input results under keys from cacheKeyFunction.
 * getProcessor hashes the JSON parameters into a key and then looks up or builds the
 * CachingProcessor in processorCache. When the parameters carry skipCache set to true, it returns
 * the delegate's processor uncached instead. The constructor registers the instance on the event
 * bus, so an InvalidateCalculatorCacheEvent evicts matching input keys from every cached
 * processor. Header info comes straight from the delegate.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.CacheStatsHandler;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.dto.InvalidateCalculatorCacheEvent;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.CacheConfiguration;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Predicates;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachingFieldCalculator<O, I, P> extends ParameterizedFieldCalculator<O, I, P> {

  private static final Logger LOG = LoggerFactory.getLogger(CachingFieldCalculator.class);

  /**
   * Held as a plain FieldCalculator, though the constructor accepts only a parameterized one. Only
   * its JSON getProcessor and its header info are used.
   */
  private final FieldCalculator<? extends O, I> delegate;
  private final ParallelProcessor.CacheKeyFunction<String, I> cacheKeyFunction;
  /**
   * Used twice: as overrides for the processor cache's own settings, and as the configuration
   * handed to each new CachingProcessor.
   */
  private final CacheConfiguration cachingProcessorConfig;
  /**
   * Maps a parameter hash to its CachingProcessor. An evicted entry is rebuilt on the next
   * request, with a fresh processor from the delegate.
   */
  private final Cache<String, ParallelProcessor.CachingProcessor<O, I, String, FieldMapperContext>> processorCache;


  /**
   * Passes the same keys to every processor currently held. The event handler passes null here
   * when no key could be derived.
   */
  private void invalidateAll(Iterable<String> keys) {
    for (ParallelProcessor.CachingProcessor<O, I, String, FieldMapperContext> cachingProcessor : processorCache.asMap().values()) {
      LOG.debug("invalidate keys: {}", keys);
      cachingProcessor.invalidateAll(keys);
    }
  }

  @Subscribe
  public void invalidateCache(InvalidateCalculatorCacheEvent<I> event) {
    // The transform and filter are lazy views. Inputs whose key function returns null are dropped,
    // so an empty list, or one where every key is null, becomes a call with null.
    Collection<String> invalidateKeys = Collections2.filter(
            Lists.transform(event.getKeysToInvalidate(), cacheKeyFunction::generateCacheKey),
            Predicates.notNull());

    this.invalidateAll(invalidateKeys.isEmpty() ? null : invalidateKeys);
  }


  public CachingFieldCalculator(EventBus eventBus,
                                ParameterizedFieldCalculator<? extends O, I, P> delegate,
                                ParallelProcessor.CacheKeyFunction<String, I> cacheKeyFunction,
                                CacheConfiguration cachingProcessorConfig) {
    // Takes the delegate's parameter type as its own.
    super(delegate.getParametersType());
    // From here on, invalidateCache receives every InvalidateCalculatorCacheEvent posted to this
    // bus.
    eventBus.register(this);
    this.delegate = delegate;
    this.cacheKeyFunction = cacheKeyFunction;
    this.cachingProcessorConfig = cachingProcessorConfig;
    // The supplied configuration is combined with a default named processorCacheDefault that caps
    // the cache at 1000 processors, and the result configures the Guava builder.
    this.processorCache = CacheStatsHandler.buildCache(cachingProcessorConfig
            .overrideFrom(CacheConfiguration
                    .create("processorCacheDefault")
                    .maximumSize(1000), true)
            .apply(CacheBuilder.newBuilder()));
  }

  /**
   * goodFastHash gives at least 40 bits and is seeded per process, so a key is meaningful only
   * within one JVM run.
   */
  private static final HashFunction HASH_FUNCTION = Hashing.goodFastHash(40);
  private static final String SKIP_CACHE_FIELD = "skipCache";


  /**
   * The key is the structural JSON hash followed by the base URI text, so equal parameters under
   * different base URIs get separate processors. Null parameters and a null URI add nothing to the
   * hash.
   */
  private String getParametersHash(JsonElement parameters, URI baseUri) {
    Hasher hasher = HASH_FUNCTION.newHasher();
    hashJsonValues(parameters, hasher);
    if (baseUri != null) {
      hasher.putUnencodedChars(baseUri.toString());
    }
    return hasher.hash().toString();
  }

  /**
   * Hashes keys and primitive values in iteration order, each tagged and length-prefixed, and
   * marks objects, arrays and JSON nulls, so distinct parameters never give one stream; keys
   * ending in "-display" are skipped, so parameters differing only there share one processor.
   */
  private void hashJsonValues(JsonElement element, Hasher hasher) {
    if (element == null) {
      return;
    }

    if (element.isJsonObject()) {
      hasher.putChar('{');
      for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
        if (entry.getKey().endsWith("-display")) continue;
        hasher.putChar('k').putInt(entry.getKey().length()).putUnencodedChars(entry.getKey());
        hashJsonValues(entry.getValue(), hasher);
      }
      hasher.putChar('}');
      return;
    }

    if (element.isJsonPrimitive()) {
      JsonPrimitive primitive = element.getAsJsonPrimitive();
      // Primitives hash through their string form, so the number 1 and the string "1" give the
      // same key.
      hasher.putChar('p').putInt(primitive.getAsString().length()).putUnencodedChars(primitive.getAsString());
      return;
    }

    if (element.isJsonArray()) {
      JsonArray array = element.getAsJsonArray();
      hasher.putChar('[');
      for (JsonElement elem : array) {
        hashJsonValues(elem, hasher);
      }
      hasher.putChar(']');
      return;
    }

    // JsonNull ends up here; it is logged and hashed as a marker of its own.
    hasher.putChar('n');
    LOG.warn("unhashed json element: {}", element);
  }

  @Override
  public ParallelProcessor.Processor<O, I, FieldMapperContext> getProcessor(JsonElement parameters, URI baseUri) {
    // Guava wraps exceptions thrown while loading. Unchecked ones are unwrapped and rethrown as
    // they are, and checked ones become an IllegalStateException through ExceptionHandler.
    try {
      return getCachingProcessor(parameters, baseUri);
    } catch (UncheckedExecutionException ex) {
      throw (RuntimeException) ex.getCause();
    } catch (ExecutionException ex) {
      throw ExceptionHandler.asIllegalState(ex.getCause());
    }
  }

  @Override
  public ParallelProcessor.Processor<O, I, FieldMapperContext> getProcessor(P params, URI baseUri) {
    // Typed parameters are turned back into JSON, so both entry points produce the same key for
    // equal content.
    return this.getProcessor(WsGsonBuilder.getGson().toJsonTree(params), baseUri);
  }


  /**
   * Only a JSON object with skipCache present and true bypasses the cache. skipCache false is
   * still hashed, so it gets a different processor than leaving the field out.
   */
  private static boolean skipCache(JsonElement parameters) {
    if (parameters == null || !parameters.isJsonObject()) {
      return false;
    }
    return parameters.getAsJsonObject().has(SKIP_CACHE_FIELD) &&
            parameters.getAsJsonObject().get(SKIP_CACHE_FIELD).getAsBoolean();

  }

  private ParallelProcessor.Processor<O, I, FieldMapperContext> getCachingProcessor(JsonElement parameters, URI baseUri) throws ExecutionException {

    if (skipCache(parameters)) {
      return (ParallelProcessor.Processor<O, I, FieldMapperContext>) delegate.getProcessor(parameters, baseUri);
    }

    String cacheKey = getParametersHash(parameters, baseUri);

    // The presence check only feeds the debug log. The get below does the real lookup, and under
    // concurrent callers it builds at most one processor per key.
    boolean present = processorCache.getIfPresent(cacheKey) != null;
    LOG.debug("{}: {}", cacheKey, present);
    // The delegate's processor is created only on a miss and then wrapped, so its setup cost is
    // paid once per key.
    return processorCache.get(cacheKey,
            () -> new ParallelProcessor.CachingProcessor<O, I, String, FieldMapperContext>(
                    delegate.getProcessor(parameters, baseUri), cacheKeyFunction, cachingProcessorConfig));
  }

  @Override
  public HeaderInfo getHeaderInfo(FieldMapperContext fieldMapperContext) {
    return delegate.getHeaderInfo(fieldMapperContext);
  }
}
