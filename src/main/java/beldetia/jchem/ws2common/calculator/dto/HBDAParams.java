/*
 * Holds the hydrogen bond donor and acceptor settings, read through getters only: a pH of 7.4, a
 * range from 0 to 14 in steps of 1, and sulfur and halogen acceptors excluded by default.
 */
package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the hydrogen bond donor and acceptor calculation.
 */
public class HBDAParams {

    /**
     * The pH of the major microspecies, used only with displayMajorMicrospecies.
     */
    private double pH = 7.4;
    /**
     * These three values give the pH range; they are kept apart from the single pH above.
     */
    private double pHLower = 0;
    private double pHUpper = 14;
    private double pHStep = 1;
    private boolean displayMajorMicrospecies;
    private boolean excludeSulfurAcceptors = true;
    private boolean excludeHalogenAcceptors = true;

    public double getpH() {
        return pH;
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

    public boolean isDisplayMajorMicrospecies() {
        return displayMajorMicrospecies;
    }

    public boolean isExcludeSulfurAcceptors() {
        return excludeSulfurAcceptors;
    }

    public boolean isExcludeHalogenAcceptors() {
        return excludeHalogenAcceptors;
    }
}
