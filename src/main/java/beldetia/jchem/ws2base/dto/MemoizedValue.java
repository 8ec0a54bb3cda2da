/*
 * Computes a value once via calculate on first get and returns the cached result afterwards;
 * subclasses also supply a generator identifier.
 */
package beldetia.jchem.ws2base.dto;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public abstract class MemoizedValue<V> {

    /**
     * Guava's memoizing supplier caches only a successful result, so a call after a failure runs
     * calculate again.
     */
    private final transient Supplier<V> lazy = Suppliers.memoize(() -> {
        try {
            return calculate();
        } catch (final Exception e) {
            throw ExceptionHandler.asIllegalState(e);
        }
    });

    public final V get() throws Exception {
        return lazy.get();
    }

    /*
     * exceptions thrown here are rethrown as unchecked by the memoizing
     * supplier above
     */
    protected abstract V calculate() throws Exception;

    public abstract Object getGeneratorIdentifier();

}
