/*
 * Holds the polar surface area settings, read through getters only: phosphorus and sulfur excluded
 * and pH 7.4 by default.
 */
package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the topological polar surface area calculation.
 */
public class PolarSurfaceAreaParams {

    private boolean excludePhosphorus = true;
    private boolean excludeSulfur = true;
    private double pH = 7.4;

    public boolean isExcludePhosphorus() {
        return excludePhosphorus;
    }

    public boolean isExcludeSulfur() {
        return excludeSulfur;
    }

    public double getpH() {
        return pH;
    }
}
