/*
 * Holds the major microspecies settings, read through getters only: pH 7.4 and no major tautomeric
 * form by default.
 */
package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the major microspecies calculation.
 */
public class MajorMicrospeciesParams {

    private boolean takeMajorTautomericForm;
    private double pH = 7.4;

    public boolean isTakeMajorTautomericForm() {
        return takeMajorTautomericForm;
    }

    public double getpH() {
        return pH;
    }
}
