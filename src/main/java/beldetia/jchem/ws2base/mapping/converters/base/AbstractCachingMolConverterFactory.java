/*
 * Resolves a converter from the name of an enum constant, creating it at most once per factory and
 * key, autowiring it through the Spring context, and caching it for later lookups. Subclasses
 * supply the enum class and the creation of one converter per constant. converterFromString parses
 * the string, and converter() either fetches the cached instance or builds and stores it. Load
 * failures are unwrapped: unchecked causes are rethrown as they are, and checked ones become
 * illegal-state exceptions.
 */
package beldetia.jchem.ws2base.mapping.converters.base;

import beldetia.jchem.ws2base.mapping.converters.MolConverter;
import beldetia.jchem.ws2base.mapping.converters.MolConverterFactory;
import beldetia.jchem.ws2base.util.spring.ApplicationContextUtils;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.ExecutionException;

import org.springframework.context.ConfigurableApplicationContext;

public abstract class AbstractCachingMolConverterFactory<T extends Enum<T>> implements MolConverterFactory {
    
    private final ConfigurableApplicationContext context;

    protected AbstractCachingMolConverterFactory(ConfigurableApplicationContext context) {
        this.context = Preconditions.checkNotNull(context, "BaseMolConverterFactory requires Spring application context");
    }

    protected abstract Class<T> getConverterTypes();
    protected abstract MolConverter<?> createConverter(T converterType);
    
    @Override
    public final MolConverter<?> converterFromString(final String converterString) {
        // Enum.valueOf throws IllegalArgumentException for a name that matches no constant
        // exactly, before the cache is touched.
        T converterType = Enum.valueOf(getConverterTypes(), converterString);
        try {
            return converter(converterType);
        } catch (UncheckedExecutionException e) {
            throw (RuntimeException)e.getCause();
        } catch (ExecutionException e) {
            throw ExceptionHandler.asIllegalState(e.getCause());
        }
    }
    
    @SuppressWarnings("unchecked")
    private Cache<T, Optional<? extends MolConverter<?>>> converters = CacheBuilder.newBuilder().build();

    /**
     * Optional.of rejects null, so a null from createConverter fails the load with a
     * NullPointerException, which reaches the caller through the UncheckedExecutionException
     * branch.
     */
    private MolConverter<?> converter(final T converterType) throws ExecutionException {
        return converters.get(converterType, ()-> {
            MolConverter<?> converter = createConverter(converterType);
            ApplicationContextUtils.manualAutowire(context, converter);
            return Optional.of(converter);
        }).get();
    }
    
}
