/*
 * Handle for a pooled object: get() yields the object, close() gives it back.
 */
package beldetia.jchem.ws2base.util.pool;

import com.google.common.base.Supplier;

import java.io.Closeable;

public interface PooledInstance<T> extends Supplier<T>, Closeable {}
