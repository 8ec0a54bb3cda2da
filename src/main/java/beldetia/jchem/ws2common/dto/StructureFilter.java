package beldetia.jchem.ws2common.dto;

import com.google.gson.JsonElement;

/**
 * One filter of a filter chain: a converter definition and its parameters.
 */
public class StructureFilter {

    private String filter;
    private JsonElement parameters;

    public String getFilter() {
        return filter;
    }

    public JsonElement getParameters() {
        return parameters;
    }
}
