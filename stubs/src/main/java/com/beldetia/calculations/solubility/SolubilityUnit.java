/* Stand-in for the chemistry toolkit's solubility units (see README, "Stand-ins"). */
package com.beldetia.calculations.solubility;

/**
 * LOGS is log10 of mol/L.
 */
public enum SolubilityUnit {
    LOGS, MGPERML, MOLPERL
}
