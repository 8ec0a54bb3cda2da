/*
 * Holds the charge calculation settings, read through getters only: total charge, no microspecies
 * at pH 7.4, no resonant structures and no implicit hydrogens by default.
 */
package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the partial charge calculation.
 */
public class ChargeParams {

    private ChargeType type = ChargeType.TOTAL;
    private boolean takeMicrospecies;
    /**
     * The pH of the microspecies, used only with takeMicrospecies.
     */
    private double pH = 7.4;
    private boolean takeResonantStructures;
    private boolean implicitHydrogens;

    public ChargeType getType() {
        return type;
    }

    public boolean isTakeMicrospecies() {
        return takeMicrospecies;
    }

    public double getpH() {
        return pH;
    }

    public boolean isTakeResonantStructures() {
        return takeResonantStructures;
    }

    public boolean isImplicitHydrogens() {
        return implicitHydrogens;
    }

    public enum ChargeType {
        /**
         * TOTAL is the value the type field starts with.
         */
        SIGMA, PI, TOTAL
    }
}
