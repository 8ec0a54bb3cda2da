package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the aqueous solubility calculation.
 */
public class SolubilityParams {

    private Unit unit = Unit.LOGS;
    private double pHLower = 0;
    private double pHUpper = 14;
    private double pHStep = 1;

    public Unit getUnit() {
        return unit;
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

    /**
     * log10 of mol/L, mg/mL or mol/L.
     */
    public enum Unit {
        LOGS, MGPERML, MOLPERL
    }
}
