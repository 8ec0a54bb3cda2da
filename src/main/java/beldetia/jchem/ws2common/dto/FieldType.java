package beldetia.jchem.ws2common.dto;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The kind of value a field (column) holds.
 */
public enum FieldType {
    TEXT, INTEGER, DOUBLE, DOUBLE_FIXED, BOOLEAN, BINARY, B64_BINARY, DATETIME,
    STRUCTURE, STRUCTUREDATA, MOLECULE, COMPLEX, CHART, IMAGE, LINK, ID;

    /**
     * Types whose values are chemical structures (source text, binary or molecule objects).
     */
    public static final Set<FieldType> STRUCTURE_TYPES = Collections.unmodifiableSet(EnumSet.of(STRUCTURE, MOLECULE));
}
