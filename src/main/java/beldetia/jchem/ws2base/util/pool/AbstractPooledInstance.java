/*
 * Holds one borrowed object, exposed by get(); closing it hands the object back through the
 * subclass's returnToPool.
 */
package beldetia.jchem.ws2base.util.pool;

import java.io.IOException;

abstract class AbstractPooledInstance<T> implements PooledInstance<T> {

    private final T instance;

    AbstractPooledInstance(T instance) {
        this.instance = instance;
    }

    @Override
    public final void close() throws IOException {
        try {
            returnToPool(instance);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public final T get() {
        return instance;
    }

    protected abstract void returnToPool(T instance) throws Exception;

}
