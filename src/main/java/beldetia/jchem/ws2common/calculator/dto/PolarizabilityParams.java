package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the polarizability calculation.
 */
public class PolarizabilityParams {

    /**
     * Calculate from 3D coordinates.
     */
    private boolean geom3D;
    private boolean takeMajorMicrospecies;
    /**
     * The pH of the major microspecies, used only with takeMajorMicrospecies.
     */
    private double pH = 7.4;

    public boolean isGeom3D() {
        return geom3D;
    }

    public boolean isTakeMajorMicrospecies() {
        return takeMajorMicrospecies;
    }

    public double getpH() {
        return pH;
    }
}
