/*
 * Gives typed views of a field's raw value, which subclasses supply through getValue(). Each
 * getter maps that Optional, so an absent value stays absent. A present value is used as is when
 * it already has the target type. Otherwise it is parsed from its toString() text, and text that
 * does not parse makes the getter throw.
 */
package beldetia.jchem.ws2base.dto;

import beldetia.jchem.ws2base.util.DataTypeUtils;

import com.google.common.base.Optional;

import java.util.Date;

abstract class AbstractFieldValue implements FieldValue {

    @Override
    public Optional<String> getAsString() {
        return getValue().transform(AbstractFieldValue::convertToString);
    }

    private static String convertToString(Object input) {
        return input.toString();
    }

    @Override
    public Optional<Double> getAsDouble() {
        // A Number is widened directly; any other value is parsed, so "abc" throws
        // NumberFormatException.
        return getValue().transform(input -> {
            if (input instanceof Number) {
                return ((Number) input).doubleValue();
            } else {
                return Double.parseDouble(convertToString(input));
            }
        });
    }

    @Override
    public Optional<Integer> getAsInteger() {
        return getValue().transform(input -> {
            if (input instanceof Number) {
                // intValue() truncates, so a Double 3.9 gives 3, while the text "3.9" on the parse
                // path throws.
                return ((Number) input).intValue();
            } else {
                return Integer.parseInt(convertToString(input));
            }
        });
    }

    @Override
    public Optional<Structure> getAsStructure() {
        return getValue().transform(Structure::fromObject);
    }

    @Override
    public Optional<Boolean> getAsBoolean() {
        return getValue().transform(input -> {
            if (input instanceof Boolean) {
                return (Boolean) input;
            } else {
                // parseBoolean yields true only for "true" in any letter case, so "yes" or "1"
                // give false rather than an error.
                return Boolean.parseBoolean(convertToString(input));
            }
        });
    }

    @Override
    public Optional<Date> getAsDate() {
        return getValue().transform(input -> {
            if (input instanceof Date) {
                return (Date) input;
            } else {
                return DataTypeUtils.getValue(convertToString(input), Date.class);
            }
        });
    }
}
