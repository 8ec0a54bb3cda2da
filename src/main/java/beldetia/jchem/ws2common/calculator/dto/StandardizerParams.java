package beldetia.jchem.ws2common.calculator.dto;

/**
 * Names a stored standardizer or gives a standardizer definition; the name is used when both
 * are set.
 */
public class StandardizerParams {

    private String standardizerName;
    private String standardizerDefinition;

    public String getStandardizerName() {
        return standardizerName;
    }

    public String getStandardizerDefinition() {
        return standardizerDefinition;
    }
}
