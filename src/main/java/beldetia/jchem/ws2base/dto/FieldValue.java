/*
 * Read access to one field's value, raw or converted to a given type, each result wrapped in a
 * Guava Optional.
 */
package beldetia.jchem.ws2base.dto;

import com.google.common.base.Optional;

import java.util.Date;

public interface FieldValue {
    Optional<?> getValue();

    Optional<String> getAsString();

    Optional<Double> getAsDouble();

    Optional<Integer> getAsInteger();

    Optional<Boolean> getAsBoolean();

    Optional<Date> getAsDate();

    Optional<Structure> getAsStructure();
}
