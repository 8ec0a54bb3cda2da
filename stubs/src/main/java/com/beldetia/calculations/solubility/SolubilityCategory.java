/* Stand-in for the chemistry toolkit's solubility categories (see README, "Stand-ins"). */
package com.beldetia.calculations.solubility;

/**
 * Bands of solubility in mg/mL: LOW below 0.1, MEDIUM below 10, HIGH from 10.
 */
public enum SolubilityCategory {
    LOW, MEDIUM, HIGH;

    static SolubilityCategory of(double mgPerMl) {
        return mgPerMl < 0.1 ? LOW : mgPerMl < 10 ? MEDIUM : HIGH;
    }
}
