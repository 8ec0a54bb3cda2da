package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the stereo information calculation.
 */
public class StereoInfoParams {

    /**
     * Also return the stereo descriptors as molecule properties.
     */
    private boolean addProperties;

    public boolean isAddProperties() {
        return addProperties;
    }
}
