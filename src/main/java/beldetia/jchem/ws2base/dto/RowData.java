/*
 * Holds one row as an insertion-ordered map from field names to values, with two configurable keys
 * naming the id field and the structure field. Typed reads go through get, which wraps the live
 * map lookup in a FieldValue; getData exposes only the ordinary fields, hiding the id, the
 * structure and any key starting with an underscore.
 */
package beldetia.jchem.ws2base.dto;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

public class RowData implements Serializable {

    private static final long serialVersionUID = 6685896632063614262L;

    /**
     * Keys starting with this prefix, such as _db and _entity, are treated as metadata and left
     * out of getData.
     */
    private static final String META_PREFIX = "_";
    private static final String DATABASE_KEY = META_PREFIX + "db";
    private static final String ENTITY_KEY = META_PREFIX + "entity";

    private String idFieldKey;
    private String structureFieldKey;

    private final Map<String, Object> data = Maps.newLinkedHashMap();

    public RowData() {
        this("cd_id", "cd_structure");
    }

    public RowData(final String idFieldKey, final String structureFieldKey) {
        setIdFieldKey(idFieldKey);
        setStructureFieldKey(structureFieldKey);
    }

    public FieldValue get(final String key) {
        // Each read of the returned value looks the key up anew, so later puts show through; a
        // missing key gives an absent Optional.
        return new AbstractFieldValue() {
            @Override
            public Optional<?> getValue() {
                return Optional.fromNullable(data.get(key));
            }
        };
    }

    public void put(final String key, final Object value) {
        data.put(key, value);
    }

    public void putAll(final Map<? extends String, ?> m) {
        data.putAll(m);
    }

    public void setRowId(final Integer id) {
        put(idFieldKey, id);
    }

    public Integer getRowId() {
        return get(idFieldKey).getAsInteger().orNull();
    }

    public void setStructure(final Structure structure) {
        put(structureFieldKey, structure);
    }

    public Structure getStructure() {
        return get(structureFieldKey).getAsStructure().orNull();
    }

    public Map<String, Object> getData() {
        // filtering returns a live view of the underlying map
        return Maps.filterKeys(data, key -> !key.startsWith(META_PREFIX) && !key.equals(structureFieldKey) && !key.equals(idFieldKey));
    }

    public String getIdFieldKey() {
        return idFieldKey;
    }

    /**
     * Existing entries don't move: after setIdFieldKey("pk") getRowId reads pk, and the old id
     * entry shows up in getData.
     */
    public void setIdFieldKey(final String idFieldKey) {
        this.idFieldKey = idFieldKey;
    }

    public String getStructureFieldKey() {
        return structureFieldKey;
    }

    public void setStructureFieldKey(final String structureFieldKey) {
        this.structureFieldKey = structureFieldKey;
    }

}
