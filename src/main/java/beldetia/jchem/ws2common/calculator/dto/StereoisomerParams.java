/*
 * Holds the stereoisomer enumeration settings, read through getters only: both stereo kinds, at
 * most 100 structures, and no stereo protection or 3D filtering by default.
 */
package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the stereoisomer enumeration.
 */
public class StereoisomerParams {

    private StereoisomerType type = StereoisomerType.BOTH;
    private int maxStructureCount = 100;
    private boolean protectDoubleBondStereo;
    private boolean protectTetrahedralStereo;
    private boolean filterInvalid3DStructures;

    public StereoisomerType getType() {
        return type;
    }

    public int getMaxStructureCount() {
        return maxStructureCount;
    }

    public boolean isProtectDoubleBondStereo() {
        return protectDoubleBondStereo;
    }

    public boolean isProtectTetrahedralStereo() {
        return protectTetrahedralStereo;
    }

    public boolean isFilterInvalid3DStructures() {
        return filterInvalid3DStructures;
    }

    /**
     * Which stereo elements are enumerated.
     */
    public enum StereoisomerType {
        /**
         * BOTH, the default of the type field, covers double bond and tetrahedral elements
         * together; each of the other two picks one kind.
         */
        BOTH, DOUBLE_BOND, TETRAHEDRAL
    }
}
