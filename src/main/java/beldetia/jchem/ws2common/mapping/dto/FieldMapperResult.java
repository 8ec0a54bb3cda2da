package beldetia.jchem.ws2common.mapping.dto;

import beldetia.jchem.ws2common.dto.HeaderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The calculated fields of a list of molecules: one row per molecule and the headers of the
 * fields.
 */
public class FieldMapperResult {

    private List<BatchResultSet> data = new ArrayList<>();
    private Map<String, HeaderInfo> headers;

    public List<BatchResultSet> getData() {
        return data;
    }

    public Map<String, HeaderInfo> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, HeaderInfo> headers) {
        this.headers = headers;
    }
}
