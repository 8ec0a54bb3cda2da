package beldetia.jchem.ws2common.dto;

/**
 * Describes one field (column) of a result: its name, label, type and source.
 */
public class HeaderInfo {

    private String name;
    private String label;
    private FieldType type;
    private FieldSource source;
    private String dbColumnName;
    private String state;
    /**
     * Whether results can be sorted by this field; null when unknown.
     */
    private Boolean sortable;
    /**
     * Whether results can be searched by this field; null when unknown.
     */
    private Boolean searchable;

    public HeaderInfo() {
    }

    public HeaderInfo(FieldType type, FieldSource source) {
        this(type, source, null, null);
    }

    public HeaderInfo(FieldType type, FieldSource source, Boolean sortable, Boolean searchable) {
        this.type = type;
        this.source = source;
        this.sortable = sortable;
        this.searchable = searchable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public FieldSource getSource() {
        return source;
    }

    public void setSource(FieldSource source) {
        this.source = source;
    }

    public String getDbColumnName() {
        return dbColumnName;
    }

    public void setDbColumnName(String dbColumnName) {
        this.dbColumnName = dbColumnName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
