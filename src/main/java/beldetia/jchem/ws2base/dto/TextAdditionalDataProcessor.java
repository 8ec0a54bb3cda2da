/*
 * Funnels every typed AdditionalDataProcessor callback shown here into one text callback,
 * onProperty, that subclasses implement. Strings pass as they are, integers and doubles go through
 * their toString, and binary, date, boolean and unhandled values are turned into text by
 * ChMolecule.getValueAsString; a null value or null text becomes an empty string.
 */
package beldetia.jchem.ws2base.dto;

import java.util.Date;

public abstract class TextAdditionalDataProcessor implements AdditionalDataProcessor {
    /**
     * All callbacks are final, so a subclass sees values only as text through onProperty.
     */
    @Override
    public final void onStringValue(final int columnIndex, final String key, final String value) {
        onProperty(columnIndex, key, value == null ? "" : value);
    }

    @Override
    public final void onIntegerValue(final int columnIndex, final String key, final Integer value) {
        onProperty(columnIndex, key, value == null ? "" : Integer.toString(value));
    }

    @Override
    public final void onDoubleValue(final int columnIndex, final String key, final Double value) {
        // Double.toString form, e.g. 2.0 gives "2.0" and 12345678.0 gives "1.2345678E7".
        onProperty(columnIndex, key, value == null ? "" : Double.toString(value));
    }

    @Override
    public final void unhandledType(final int columnIndex, final String key, final Object value) {
        final String stringValue = ChMolecule.getValueAsString(value);
        onProperty(columnIndex, key, stringValue == null ? "" : stringValue);
    }

    protected abstract void onProperty(int columnIndex, String key, String value);

    @Override
    public final void onBinaryValue(final int columnIndex, final String key, final byte[] value) {
        unhandledType(columnIndex, key, value);
    }

    @Override
    public final void onDateValue(final int columnIndex, final String key, final Date value) {
        unhandledType(columnIndex, key, value);
    }

    @Override
    public final void onBooleanValue(final int columnIndex, final String key, final Boolean value) {
        unhandledType(columnIndex, key, value);
    }
}
