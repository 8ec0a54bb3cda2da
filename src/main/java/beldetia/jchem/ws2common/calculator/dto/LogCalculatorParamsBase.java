package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters shared by the logP and logD calculations.
 */
public class LogCalculatorParamsBase {

    private Method method = Method.CONSENSUS;
    /**
     * Weights of the methods, used only by the WEIGHTED method.
     */
    private double weightVG = 1;
    private double weightKLOP = 1;
    private double weightPHYS = 1;
    /**
     * Ion concentrations in mol/L.
     */
    private double clConcentration = 0.1;
    private double nakConcentration = 0.1;
    private boolean considerTautomerization;

    public Method getMethod() {
        return method;
    }

    public double getWeightVG() {
        return weightVG;
    }

    public double getWeightKLOP() {
        return weightKLOP;
    }

    public double getWeightPHYS() {
        return weightPHYS;
    }

    public double getClConcentration() {
        return clConcentration;
    }

    public double getNakConcentration() {
        return nakConcentration;
    }

    public boolean isConsiderTautomerization() {
        return considerTautomerization;
    }

    public enum Method {
        KLOP, PHYS, VG, WEIGHTED, BELDETIA, CONSENSUS
    }
}
