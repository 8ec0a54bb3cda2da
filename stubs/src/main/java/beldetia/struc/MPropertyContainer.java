/* Stand-in for the chemistry toolkit's property container (see README, "Stand-ins"). */
package beldetia.struc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered, named properties of a molecule (e.g. the data fields of an SDF record). Setting a null
 * property removes the key.
 */
public class MPropertyContainer {

    private final Map<String, MProp> props = new LinkedHashMap<>();

    public String[] getKeys() {
        return props.keySet().toArray(new String[0]);
    }

    public MProp get(String key) {
        return props.get(key);
    }

    public void set(String key, MProp prop) {
        if (prop == null) {
            props.remove(key);
        } else {
            props.put(key, prop);
        }
    }

    public void clear() {
        props.clear();
    }

    public int size() {
        return props.size();
    }

    public String getKey(int index) {
        return new ArrayList<>(props.keySet()).get(index);
    }

    public Object getObject(String key) {
        MProp prop = props.get(key);
        return prop == null ? null : prop.getPropValue();
    }

    public void setObject(String key, Object value) {
        set(key, value == null ? null : value instanceof MProp ? (MProp) value : new ObjectProp(value));
    }

    /**
     * Copies every entry of this container into the other one.
     */
    public void copyTo(MPropertyContainer other) {
        other.props.putAll(props);
    }

    private static final class ObjectProp extends MProp {
        private final Object value;

        ObjectProp(Object value) {
            this.value = value;
        }

        @Override
        public Object getPropValue() {
            return value;
        }
    }
}
