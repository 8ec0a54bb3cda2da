/*
 * Carries one structure as text with its input format, calculator parameters as an untyped JSON
 * tree, and an optional filter chain. It is the JSON body taken by calculateJsonPost and by
 * convert.
 */
package beldetia.jchem.ws2common.dto;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * A structure with its format, the parameters of a calculation and optional filters.
 */
public class StructureCalculationRequest {

    private String structure;
    private String inputFormat;
    /**
     * Any JSON value or null; which shape is accepted depends on the calculator that reads it.
     */
    private JsonElement parameters;
    /**
     * Has no setter and no initial list, so unlike DisplayOptions it can be null and readers must
     * handle that.
     */
    private List<StructureFilter> filterChain;

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(String inputFormat) {
        this.inputFormat = inputFormat;
    }

    public JsonElement getParameters() {
        return parameters;
    }

    public void setParameters(JsonElement parameters) {
        this.parameters = parameters;
    }

    public List<StructureFilter> getFilterChain() {
        return filterChain;
    }
}
