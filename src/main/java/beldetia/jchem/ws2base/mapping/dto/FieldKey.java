package beldetia.jchem.ws2base.mapping.dto;

import java.util.Objects;

import beldetia.jchem.ws2common.dto.DisplayOptions;

import com.google.common.base.Predicate;

/**
 * Groups post-process items: the field they go to and the display options they are shown with.
 * Two keys are equal when both are equal; the final display options, computed later, take no part.
 */
public class FieldKey {

    private final String fieldName;
    private final DisplayOptions displayOptions;
    private DisplayOptions finalDisplayOptions;

    public FieldKey(String fieldName, DisplayOptions displayOptions) {
        this.fieldName = fieldName;
        this.displayOptions = displayOptions;
    }

    /**
     * Keeps the keys that are post-processed: those whose final display options are known.
     */
    public static Predicate<FieldKey> skipPostProcess() {
        return key -> key.getFinalDisplayOptions() != null;
    }

    public String getFieldName() {
        return fieldName;
    }

    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    public DisplayOptions getFinalDisplayOptions() {
        return finalDisplayOptions;
    }

    public void setFinalDisplayOptions(DisplayOptions finalDisplayOptions) {
        this.finalDisplayOptions = finalDisplayOptions;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FieldKey)) {
            return false;
        }
        FieldKey other = (FieldKey) o;
        return Objects.equals(fieldName, other.fieldName) && Objects.equals(displayOptions, other.displayOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, displayOptions);
    }
}
