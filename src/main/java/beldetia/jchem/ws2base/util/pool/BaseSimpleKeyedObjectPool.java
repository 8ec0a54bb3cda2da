/*
 * Borrows from a commons-pool keyed pool and wraps each object in a PooledInstance whose close
 * returns it under the same key it was borrowed with.
 */
package beldetia.jchem.ws2base.util.pool;

import org.apache.commons.pool.KeyedObjectPool;

class BaseSimpleKeyedObjectPool<K, V> {

    private final KeyedObjectPool<K, V> pool;

    BaseSimpleKeyedObjectPool(KeyedObjectPool<K, V> pool) {
        this.pool = pool;
    }

    public final PooledInstance<V> borrow(final K key) throws Exception {
        return new AbstractPooledInstance<V>(pool.borrowObject(key)) {

            @Override
            protected void returnToPool(V instance) throws Exception {
                pool.returnObject(key, instance);
            }

        };
    }

}
