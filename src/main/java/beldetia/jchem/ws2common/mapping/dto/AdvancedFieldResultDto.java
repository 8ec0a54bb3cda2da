package beldetia.jchem.ws2common.mapping.dto;

import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.beldetia.connect.common.dto.BatchResult;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of a calculator with several values. Besides the values it holds, as entries of the
 * map so that they are serialized with them, the header of each value under {@link #HEADERS} and
 * the messages of the calculation.
 */
public class AdvancedFieldResultDto extends BatchResultSet {

    private static final long serialVersionUID = 1L;

    public static final String HEADERS = "headers";

    public void put(String key, Object value, FieldType type) {
        put(key, value, type, false);
    }

    /**
     * Stores the value and a calculator header of the given type for it. With forceList a single
     * value is stored as a one-element list and an array as a list; a collection is stored as it
     * is.
     */
    public void put(String key, Object value, FieldType type, boolean forceList) {
        Object stored = value;
        if (forceList && value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            stored = list;
        } else if (forceList && !(value instanceof Collection)) {
            stored = Collections.singletonList(value);
        }
        HeaderInfo header = new HeaderInfo(type, FieldSource.CALCULATOR);
        header.setName(key);
        getHeaders().put(key, header);
        put(key, new BatchResult<>(stored));
    }

    public void setResultMessage(String message) {
        putMessage("resultMessage", message);
    }

    public void setErrorMessage(String message) {
        putMessage("errorMessage", message);
    }

    public void setWarningMessage(String message) {
        putMessage("warningMessage", message);
    }

    /**
     * A null message is no message: it leaves one set before in place.
     */
    private void putMessage(String key, String message) {
        if (message != null) {
            put(key, new BatchResult<>(message));
        }
    }

    /**
     * The headers of the values, created on first use.
     */
    @SuppressWarnings("unchecked")
    public Map<String, HeaderInfo> getHeaders() {
        BatchResult<?> headers = get(HEADERS);
        if (headers == null) {
            headers = new BatchResult<>(new LinkedHashMap<String, HeaderInfo>());
            put(HEADERS, headers);
        }
        return (Map<String, HeaderInfo>) headers.getResult();
    }
}
