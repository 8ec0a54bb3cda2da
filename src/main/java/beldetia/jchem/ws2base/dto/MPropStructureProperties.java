/*
 * Presents a molecule's property container as a Map<String, Object>: get, put and containsKey go
 * straight to the container, so writes change the molecule itself. Iteration walks the container
 * by position from 0 up to its size, pairing each key with the plain value taken out of its MProp
 * wrapper.
 */
package beldetia.jchem.ws2base.dto;

import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
class MPropStructureProperties extends AbstractStructureProperties {

    private final MPropertyContainer properties;

    MPropStructureProperties(final Molecule molecule) {
        this.properties = molecule.properties();
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return (new AbstractSet<Entry<String, Object>>() {
            @Override
            public Iterator<Map.Entry<String, Object>> iterator() {
                // Entries are immutable snapshots, so values are changed through put, not through
                // entry setters.
                return Iterators.transform(mProps().iterator(), entry -> Maps.immutableEntry(entry.getKey(), entry.getValue().getPropValue()));
            }

            @Override
            public int size() {
                return properties.size();
            }
        });
    }

    private Iterable<Entry<String, MProp>> mProps() {
        return () -> new AbstractIterator<Entry<String, MProp>>() {
            // incremented before each read, so the first key read is at index 0
            private int index = -1;

            @Override
            protected Entry<String, MProp> computeNext() {
                index++;
                // size() here resolves to the enclosing map's size and is checked on every step.
                if (index >= size()) {
                    return endOfData();
                } else {
                    final String key = properties.getKey(index);
                    return Maps.immutableEntry(key, properties.get(key));
                }
            }
        };
    }

    @Override
    public Object get(final Object key) {
        // A non-String key fails with ClassCastException.
        return properties.getObject((String) key);
    }

    @Override
    public boolean containsKey(final Object key) {
        // A key whose value is null counts as absent.
        return get(key) != null;
    }

    @Override
    public Object put(final String key, final Object value) {
        // The previous value is read first so it can be returned, as Map.put requires.
        final Object old = get(key);
        properties.setObject(key, value);
        return old;
    }

}
