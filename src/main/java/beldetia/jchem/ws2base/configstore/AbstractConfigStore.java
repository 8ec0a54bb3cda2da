package beldetia.jchem.ws2base.configstore;

import beldetia.jchem.ws2common.configstore.ConfigStore;
import beldetia.jchem.ws2common.util.ConversionUtils;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Builds an adapter infrastructure that results in a correct implementation of {@link #entrySet()} and {@link #size()}.
 * It can be used to construct a configuration store easily.
 */
public abstract class AbstractConfigStore extends AbstractMap<String, String> implements ConfigStore {

    private final String scope;

    /**
     * Constructor.
     *
     * @param scope a defined scope that must match with the configuration scope, never {@code null}
     */
    public AbstractConfigStore(final String scope) {
        this.scope = scope;
    }

    @Override
    public final String getCurrentScope() {
        // An empty scope is reported as null, so "" and null both mean no scope.
        return "".equals(scope) ? null : scope;
    }

    /**
     * Cuts the length characters from the start of the keys of the map.
     * @param map A map that maps Keys to values
     * @param length The number of characters to be removed from the beginning of the key
     * @param <T> The class of the value
     * @return Map with the new keys.
     */
    protected static <T> Map<String, T> cutKeyPrefix(final Map<String, T> map, final int length) {
        // Drops the first length characters of every key, e.g. length 4 turns "abc.key" into
        // "key". A key shorter than length throws StringIndexOutOfBoundsException.
        return ConversionUtils.convertKeys(map, s -> s.substring(length, s.length()));
    }

    /**
     * {@inheritDoc}
     *
     * <p>It uses the {@link #update(String, PeekingUpdater) update} method internally.</p>
     *
     * @see #update(String, PeekingUpdater)
     */
    @Override
    public String put(final String key, final String value) {
        // The updater ignores the current value and always writes the given one.
        return update(key, oldValue -> value);
    }

    /**
     * {@inheritDoc}
     *
     * <p>It uses the {@link #updateAll(Set, PeekingBatchUpdater) updateAll} method internally.</p>
     *
     * @see #updateAll(Set, PeekingBatchUpdater)
     */
    @Override
    public void putAll(final Map<? extends String, ? extends String> m) {
        // A null map throws NullPointerException. An empty map returns without calling updateAll.
        Preconditions.checkNotNull(m);

        if (m.isEmpty()) {
            return;
        }
        // Only the keys of m are updated, and each receives its value from m whatever is currently
        // stored.
        updateAll((Set<String>) m.keySet(), oldValues -> m);
    }

    /**
     * Provides an immutable entry set to construct the missing methods based on the existing.
     *
     * @return the entry set of this configuration store.
     */
    protected abstract Set<Entry<String, String>> immutableEntrySet();

    /**
     * Gets the size of the entry set.
     *
     * @return the size of the entry set
     */
    @Override
    public final int size() {
        // size and isEmpty ask the subclass for its entry set on every call.
        return immutableEntrySet().size();
    }

    /**
     * Checks configuration store empty or not.
     *
     * @return whether the entry set is empty
     * @see #size()
     */
    @Override
    public final boolean isEmpty() {
        // Needs only the first entry, not a full count.
        return !immutableEntrySet().iterator().hasNext();
    }

    /**
     * Gets a modifiable entry set for the {@link #put(String, String) put}, {@link #putAll(Map) bulk put} and the
     * remove operation as well. Clear, entry set iterator and its remove operation is also supported.
     *
     * @return a set view of the elements contained in this configuration store
     */
    @Override
    public final Set<Entry<String, String>> entrySet() {
        // A view whose modifying methods go to this store's remove, retainAll and clear instead of
        // the immutable entry set.
        return new AbstractSet<Entry<String, String>>() {
            @Override
            public Iterator<Entry<String, String>> iterator() {
                return new Iterator<Entry<String, String>>() {
                    // Iteration walks the set obtained when the iterator was created. remove()
                    // changes the store and never this underlying iterator.
                    private Iterator<Entry<String, String>> iterator = immutableEntrySet().iterator();
                    private Entry<String, String> current;

                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    private boolean removeCanBeCalled = false;

                    @Override
                    public Entry<String, String> next() {
                        current = iterator.next();
                        // Allows exactly one remove() for each next(), as the Iterator contract
                        // requires.
                        removeCanBeCalled = true;
                        return current;
                    }

                    @Override
                    public void remove() {
                        if (!removeCanBeCalled) {
                            throw new IllegalStateException("This method can be called only once per call to next()");
                        }

                        // size() here is the store's size, so removing after the store has been
                        // emptied throws.
                        if (size() == 0) {
                            throw new IllegalStateException("Collection is empty!");
                        }

                        removeObject(current);

                        removeCanBeCalled = false;
                    }
                };
            }

            /**
             * {@inheritDoc}
             *
             * <p>It uses the {@link #remove(Object) remove} method internally.</p>
             */
            @Override
            public boolean remove(final Object o) {
                return removeObject(o);
            }

            // Null is ignored and returns false. A non-Entry object throws ClassCastException.
            // Only the key is used, so an entry whose value differs still removes the mapping.
            public boolean removeObject(final Object o) {
                if (o == null) {
                    return false;
                }

                return AbstractConfigStore.this.remove(((Entry<String, String>) o).getKey()) != null;
            }

            @Override
            public boolean removeAll(final Collection<?> c) {
                boolean result = false;

                // Each element is removed on its own; the result is true if any one removal
                // changed the store.
                for (final Object o : c) {
                    if (remove(o)) {
                        result = true;
                    }
                }

                return result;
            }

            @Override
            public boolean retainAll(final Collection<?> c) {
                // Null elements are dropped and the rest are reduced to their keys, so values play
                // no part in what is retained.
                final Set<String> keys = Sets.newHashSet(
                        Iterables.transform(
                                Iterables.filter(c, Predicates.notNull()),
                                o -> ((Entry<String, String>) o).getKey()
                        )
                );

                // A nonzero count from the store means at least one entry was removed.
                return AbstractConfigStore.this.retainAll(keys) != 0;
            }

            /**
             * {@inheritDoc}
             *
             * <p>It uses the {@link #size() size} method internally.</p>
             */
            @Override
            public int size() {
                return AbstractConfigStore.this.size();
            }

            /**
             * {@inheritDoc}
             *
             * <p>It uses the {@link #clear()} method internally.</p>
             */
            @Override
            public void clear() {
                AbstractConfigStore.this.clear();
            }
        };
    }
}
