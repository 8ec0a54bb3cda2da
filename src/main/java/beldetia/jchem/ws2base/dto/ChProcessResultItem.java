/*
 * Carries one search or processing hit: where the row lives (database, table and row id) plus a
 * map of named comparable properties. Dissimilarity is kept in that map under a fixed key, and
 * similarity is derived from it on demand rather than stored.
 */
package beldetia.jchem.ws2base.dto;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

public class ChProcessResultItem implements Serializable {

    public static final String DISSIMILARITY = "dissimilarity";

    private static final long serialVersionUID = 1L;

    private Comparable<?> rowId;

    private String db;

    private String table;

    /**
     * Starts empty; setProperties swaps in the caller's map itself, so later setProperty calls
     * write into that map.
     */
    private Map<String, Comparable<?>> properties = Maps.newHashMap();;

    public Comparable<?> getRowId() {
        return rowId;
    }

    public void setRowId(final Comparable<?> id) {
        rowId = id;
    }

    public String getDb() {
        return db;
    }

    public void setDb(final String db) {
        this.db = db;
    }

    public String getTable() {
        return table;
    }

    public void setTable(final String table) {
        this.table = table;
    }

    @Override
    public String toString() {
        return "[" + db + "-" + table + "-" + rowId + "]";
    }

    public Map<String, Comparable<?>> getProperties() {
        return properties;
    }

    public void setProperties(final Map<String, Comparable<?>> properties){
        this.properties = properties;
    }

    /**
     * The cast to T is unchecked, so a stored value of another type only fails with
     * ClassCastException where the caller assigns the result.
     */
    public <T extends Comparable<?>> T getProperty(final String propName) {
        if("similarity".equals(propName)) {
            final Float dissimilarity = getDissimilarity();
            if(dissimilarity == null) {
                return null;
            }
            // Computed as 1 minus dissimilarity, e.g. 0.25 gives 0.75; a map entry named
            // similarity is never read.
            return (T) new Float(1-dissimilarity);
        }
        return (T) getProperties().get(propName);
    }

    public void setProperty(final String propName, final Comparable<?> value) {
        getProperties().put(propName, value);
    }

    public Float getDissimilarity() {
        return getProperty(DISSIMILARITY);
    }

    public void setDissimilarity(final Float value) {
        setProperty(DISSIMILARITY, value);
    }
}
