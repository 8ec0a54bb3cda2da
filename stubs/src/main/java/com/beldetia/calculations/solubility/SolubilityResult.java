/* Stand-in for the chemistry toolkit's solubility result (see README, "Stand-ins"). */
package com.beldetia.calculations.solubility;

/**
 * One solubility, given as log10 of mol/L, in the unit asked for.
 */
public class SolubilityResult {

    private final double logS;
    private final double molarMass;

    SolubilityResult(double logS, double molarMass) {
        this.logS = logS;
        this.molarMass = molarMass;
    }

    public double getSolubility(SolubilityUnit unit) {
        switch (unit) {
            case LOGS:
                return logS;
            case MOLPERL:
                return Math.pow(10, logS);
            default:
                // mol/L times g/mol is g/L, which is mg/mL
                return Math.pow(10, logS) * molarMass;
        }
    }

    public SolubilityCategory getSolubilityCategory() {
        return SolubilityCategory.of(getSolubility(SolubilityUnit.MGPERML));
    }
}
