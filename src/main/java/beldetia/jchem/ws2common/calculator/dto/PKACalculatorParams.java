package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the pKa calculation.
 */
public class PKACalculatorParams {

    private Mode mode = Mode.MACRO;
    private AcidBasePrefix acidBasePrefix = AcidBasePrefix.STATIC;
    private double pHLower = 0;
    private double pHUpper = 14;
    private double pHStep = 1;
    /**
     * Temperature in kelvin.
     */
    private double temperature = 298;
    /**
     * Basic pKa values below this limit are left out.
     */
    private double pKaLowerLimit = -10;
    /**
     * Acidic pKa values above this limit are left out.
     */
    private double pKaUpperLimit = 20;
    private boolean considerTautomerization;

    public Mode getMode() {
        return mode;
    }

    public AcidBasePrefix getAcidBasePrefix() {
        return acidBasePrefix;
    }

    public double getpHLower() {
        return pHLower;
    }

    public double getpHUpper() {
        return pHUpper;
    }

    public double getpHStep() {
        return pHStep;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getpKaLowerLimit() {
        return pKaLowerLimit;
    }

    public double getpKaUpperLimit() {
        return pKaUpperLimit;
    }

    public boolean isConsiderTautomerization() {
        return considerTautomerization;
    }

    /**
     * Macro pKa values of the molecule, or micro pKa values of its microspecies.
     */
    public enum Mode {
        MACRO, MICRO
    }

    /**
     * How the acidic or basic prefix of a pKa value is chosen.
     */
    public enum AcidBasePrefix {
        DYNAMIC, STATIC
    }
}
