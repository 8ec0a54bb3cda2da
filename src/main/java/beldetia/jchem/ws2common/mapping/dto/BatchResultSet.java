package beldetia.jchem.ws2common.mapping.dto;

import com.beldetia.connect.common.dto.BatchResult;

import java.util.LinkedHashMap;

/**
 * One result row: each field name mapped to its value or its error, in field order.
 */
public class BatchResultSet extends LinkedHashMap<String, BatchResult<?>> {

    private static final long serialVersionUID = 1L;
}
