/* Stand-in for the chemistry toolkit's alignment settings (see README, "Stand-ins"). */
package beldetia.marvin.alignment;

/**
 * Named alignment settings; the rigid superposition here matches atoms by element, whatever the
 * setting.
 */
public class AlignmentProperties {

    public static final AlignmentProperties GAUSS_FAST_EXTENDED_ATOMTYPE = new AlignmentProperties();

    /** Which molecules may bend; here none do. */
    public enum FlexibilityMode {
        KEEP_FIRST_RIGID_SECOND_FLEXIBLE_EXTRA
    }
}
