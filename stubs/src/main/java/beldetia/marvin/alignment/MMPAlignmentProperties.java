/* Stand-in for the chemistry toolkit's pair alignment settings (see README, "Stand-ins"). */
package beldetia.marvin.alignment;

/**
 * Settings of an {@link MMPAlignment}; the rigid superposition here takes none of them.
 */
public class MMPAlignmentProperties {

    public MMPAlignmentProperties(AlignmentProperties.FlexibilityMode mode, AlignmentAccuracyMode accuracy, double mcsSizeRatio) {
    }
}
