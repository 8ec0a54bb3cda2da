package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the isoelectric point calculation.
 */
public class IsoelectricPointParams {

    /**
     * The pH step of the charge chart.
     */
    private double pHStep = 1;

    public double getpHStep() {
        return pHStep;
    }
}
