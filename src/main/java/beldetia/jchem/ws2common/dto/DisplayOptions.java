package beldetia.jchem.ws2common.dto;

import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects the fields of a view to calculate and carries their parameters. The collections are
 * never null after construction, so callers can add to them directly.
 */
public class DisplayOptions {

    /**
     * Name of the view whose fields are calculated.
     */
    private String view;
    /**
     * Calculator parameters keyed by field name.
     */
    private Map<String, JsonElement> parameters = new LinkedHashMap<>();
    /**
     * Extra fields: field name mapped to a calculator definition.
     */
    private Map<String, String> additionalFields;
    /**
     * Only these fields of the view are calculated; empty means all.
     */
    private List<String> include = new ArrayList<>();
    private List<String> exclude = new ArrayList<>();
    /**
     * Fields calculated even when the view or the include list leaves them out.
     */
    private List<String> forceInclude = new ArrayList<>();
    /**
     * Filters applied to the molecules before the fields are calculated.
     */
    private List<StructureFilter> filterChain = new ArrayList<>();
    private DisplayMoleculeOptions displayMoleculeOptions = new DisplayMoleculeOptions();

    public DisplayOptions() {
    }

    public DisplayOptions(String view) {
        this.view = view;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public Map<String, JsonElement> getParameters() {
        return parameters;
    }

    public Map<String, String> getAdditionalFields() {
        return additionalFields;
    }

    public List<String> getInclude() {
        return include;
    }

    public List<String> getExclude() {
        return exclude;
    }

    public List<String> getForceInclude() {
        return forceInclude;
    }

    public List<StructureFilter> getFilterChain() {
        return filterChain;
    }

    public DisplayMoleculeOptions getDisplayMoleculeOptions() {
        return displayMoleculeOptions;
    }

    /**
     * Options are equal when they are of the same class and their JSON forms are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && toJsonTree().equals(((DisplayOptions) o).toJsonTree());
    }

    @Override
    public int hashCode() {
        return toJsonTree().hashCode();
    }

    private JsonElement toJsonTree() {
        return WsGsonBuilder.getGson().toJsonTree(this);
    }

    /**
     * Which structure is displayed for a molecule.
     */
    public static class DisplayMoleculeOptions {
        /**
         * The column whose structure is shown instead of the molecule itself; null for the
         * molecule itself.
         */
        private String displayColumn;

        public String getDisplayColumn() {
            return displayColumn;
        }

        public void setDisplayColumn(String displayColumn) {
            this.displayColumn = displayColumn;
        }
    }
}
