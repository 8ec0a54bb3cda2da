/*
 * Builds a keyed object pool whose new objects come from a caller-supplied factory, converting the
 * minute settings into the milliseconds the pool expects.
 */
package beldetia.jchem.ws2base.util.pool;

import java.util.concurrent.TimeUnit;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

public class SimpleKeyedObjectPool<K, V> extends BaseSimpleKeyedObjectPool<K, V> {

    /**
     * Callback the pool uses to create a fresh object for a key when it has no idle one to hand
     * out.
     */
    public interface InstanceFactory<K, V> {

        V createInstance(K key) throws Exception;

    }

    public SimpleKeyedObjectPool(int maxNumberOfObjects,
            long minutesBetweenEvictionRuns,
            long minEvictableIdleMinutes,
            final InstanceFactory<K, V> instanceFactory) {
        // maxNumberOfObjects is used both as the per-key active cap and the per-key idle cap, and
        // a borrow blocks once a key reaches it; for example, 5 minutes between eviction runs
        // becomes 300000 ms.
        super(new GenericKeyedObjectPool<K, V>(new BaseKeyedPoolableObjectFactory<K, V>() {

            @Override
            public V makeObject(K key) throws Exception {
                return instanceFactory.createInstance(key);
            }

        }, maxNumberOfObjects,
                GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK,
                GenericKeyedObjectPool.DEFAULT_MAX_WAIT,
                maxNumberOfObjects,
                GenericKeyedObjectPool.DEFAULT_TEST_ON_BORROW,
                GenericKeyedObjectPool.DEFAULT_TEST_ON_RETURN,
                TimeUnit.MINUTES.toMillis(minutesBetweenEvictionRuns),
                GenericKeyedObjectPool.DEFAULT_NUM_TESTS_PER_EVICTION_RUN,
                TimeUnit.MINUTES.toMillis(minEvictableIdleMinutes),
                GenericKeyedObjectPool.DEFAULT_TEST_WHILE_IDLE));
    }

}
