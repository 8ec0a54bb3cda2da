/*
 * Callbacks that receive one column value at a time from AbstractStructureProperties.process,
 * which picks the method by the value's runtime type. columnIndex is the header's position in the
 * mapping. onStructureValue may receive null, and unhandledType receives null non-structure values
 * and values no other method takes.
 */
package beldetia.jchem.ws2base.dto;

import java.util.Date;

public interface AdditionalDataProcessor {

    void onStringValue(final int columnIndex, final String label, final String value);

    void onIntegerValue(final int columnIndex, final String label, final Integer value);

    void onDoubleValue(final int columnIndex, final String label, final Double value);

    void onBinaryValue(final int columnIndex, final String label, final byte[] value);

    void onBooleanValue(final int columnIndex, final String label, final Boolean value);

    void onDateValue(final int columnIndex, final String label, final Date value);

    void onStructureValue(final int columnIndex, final String label, final ChMolecule value);

    void unhandledType(final int columnIndex, final String label, final Object value);

}
