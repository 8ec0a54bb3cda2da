/* Stand-in for the chemistry toolkit's stereoisomer settings (see README, "Stand-ins"). */
package com.beldetia.calculations.stereoisomers;

import java.util.EnumSet;

/**
 * What {@link StereoisomerEnumeration} flips and how many isomers it gives at most.
 */
public class StereoisomerSettings {

    public enum StereoisomerType { CISTRANS, TETRAHEDRAL }

    EnumSet<StereoisomerType> types = EnumSet.allOf(StereoisomerType.class);
    int maxStereoisomerCount = 1000;
    boolean protectDoubleBondStereo;
    boolean protectTetrahedralStereo;
    boolean verify3d;

    public static StereoisomerSettings create() {
        return new StereoisomerSettings();
    }

    public StereoisomerSettings setStereoisomerType(EnumSet<StereoisomerType> types) {
        this.types = types;
        return this;
    }

    public StereoisomerSettings setMaxStereoisomerCount(int n) {
        maxStereoisomerCount = n;
        return this;
    }

    /** Keeps double bonds whose configuration the input gives. */
    public StereoisomerSettings setProtectDoubleBondStereo(boolean b) {
        protectDoubleBondStereo = b;
        return this;
    }

    /** Keeps stereocentres whose configuration the input gives. */
    public StereoisomerSettings setProtectTetrahedralStereo(boolean b) {
        protectTetrahedralStereo = b;
        return this;
    }

    /** Leaves double bonds in rings of fewer than 8 atoms cis: trans would not fit in 3D. */
    public StereoisomerSettings setVerify3d(boolean b) {
        verify3d = b;
        return this;
    }
}
