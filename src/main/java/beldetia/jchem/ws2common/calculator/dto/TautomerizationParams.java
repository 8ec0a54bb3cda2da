/*
 * Holds the tautomer calculation settings with their defaults, read through getters only. The
 * generation mode comes from two fields: a nullable Boolean for the deprecated rational mode and a
 * plain boolean for normal mode. Per the field's own comment, the Boolean overrides the boolean
 * whenever it is not null.
 */
package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the tautomer calculation.
 */
public class TautomerizationParams {

    private CalculationType calculationType = CalculationType.DOMINANT;
    /**
     * Deprecated: the opposite of normalTautomerGenerationMode, which it overrides when set.
     */
    private Boolean rationalTautomerGenerationMode;
    /**
     * Starts false; while rational mode is left null, this field alone decides the mode.
     */
    private boolean normalTautomerGenerationMode;
    private boolean singleFragmentMode = true;
    private boolean enableMaxPathLength = true;
    private int maxPathLength = 4;
    private boolean considerPH;
    private double pH = 7.4;
    /**
     * Defaults to 100, the same cap the stereoisomer settings use.
     */
    private int maxStructureCount = 100;
    private boolean protectAromaticity = true;
    private boolean protectCharge = true;
    private boolean excludeAntiAromaticCompounds = true;
    private boolean protectDoubleBondStereo;
    /**
     * Two stereo center flags, one for all tetrahedral centers and one for labeled ones; both
     * start false.
     */
    private boolean protectAllTetrahedralStereoCenters;
    private boolean protectLabeledTetrahedralStereoCenters;
    private boolean protectEsterGroups = true;
    private boolean ringChainTautomerizationAllowed;

    public CalculationType getCalculationType() {
        return calculationType;
    }

    /**
     * Returns a Boolean rather than a boolean, so null means the deprecated option was not given;
     * unboxing it straight to boolean throws a NullPointerException in that case.
     */
    public Boolean isRationalTautomerGenerationMode() {
        return rationalTautomerGenerationMode;
    }

    public boolean isNormalTautomerGenerationMode() {
        return normalTautomerGenerationMode;
    }

    public boolean isSingleFragmentMode() {
        return singleFragmentMode;
    }

    public boolean isEnableMaxPathLength() {
        return enableMaxPathLength;
    }

    public int getMaxPathLength() {
        return maxPathLength;
    }

    public boolean isConsiderPH() {
        return considerPH;
    }

    public double getpH() {
        return pH;
    }

    public int getMaxStructureCount() {
        return maxStructureCount;
    }

    public boolean isProtectAromaticity() {
        return protectAromaticity;
    }

    public boolean isProtectCharge() {
        return protectCharge;
    }

    public boolean isExcludeAntiAromaticCompounds() {
        return excludeAntiAromaticCompounds;
    }

    public boolean isProtectDoubleBondStereo() {
        return protectDoubleBondStereo;
    }

    public boolean isProtectAllTetrahedralStereoCenters() {
        return protectAllTetrahedralStereoCenters;
    }

    public boolean isProtectLabeledTetrahedralStereoCenters() {
        return protectLabeledTetrahedralStereoCenters;
    }

    public boolean isProtectEsterGroups() {
        return protectEsterGroups;
    }

    public boolean isRingChainTautomerizationAllowed() {
        return ringChainTautomerizationAllowed;
    }

    public enum CalculationType {
        /**
         * DOMINANT is the value calculationType starts with.
         */
        DOMINANT, ALL, GENERIC, MAJOR, CANONICAL
    }
}
