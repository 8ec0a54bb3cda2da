package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the logD calculation: the logP parameters and the pH range.
 */
public class LogDCalculatorParams extends LogCalculatorParamsBase {

    private double pHLower = 0;
    private double pHUpper = 14;
    private double pHStep = 1;

    public double getpHLower() {
        return pHLower;
    }

    public double getpHUpper() {
        return pHUpper;
    }

    public double getpHStep() {
        return pHStep;
    }
}
