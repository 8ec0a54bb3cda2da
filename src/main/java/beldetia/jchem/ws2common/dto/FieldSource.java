package beldetia.jchem.ws2common.dto;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Where the value of a field comes from.
 */
public enum FieldSource {
    CALCULATOR, DATABASE_JCHEM, DATABASE_USER, GENERATED, PROCESS;

    /**
     * Sources whose values are read from a database table.
     */
    public static final Set<FieldSource> DATABASE = Collections.unmodifiableSet(EnumSet.of(DATABASE_JCHEM, DATABASE_USER));
}
