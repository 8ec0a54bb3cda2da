/*
 * Lazily loads and keeps one value: get runs the loader once under a lock, and invalidate makes
 * the next get run it again.
 */
package beldetia.jchem.ws2base.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class SingleInstanceCache<T> {

    public static <T> SingleInstanceCache<T> create() {
        return new SingleInstanceCache<>();
    }

    private transient volatile boolean initialized;
    private transient T value;

    private SingleInstanceCache() {//NO_UCD (use private)
    }

    /**
     * The volatile flag is checked again inside the lock so only one thread loads; a throwing
     * loader leaves it false, so the next call retries.
     */
    public final T get(final Callable<T> valueLoader) throws ExecutionException {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    try {
                        value = valueLoader.call();
                        initialized = true;
                    } catch (final Exception e) {
                        throw new ExecutionException(e.getMessage(), e);
                    }
                    return value;
                }
            }
        }
        return value;
    }

    public void invalidate() {
        this.initialized = false;
    }
}
