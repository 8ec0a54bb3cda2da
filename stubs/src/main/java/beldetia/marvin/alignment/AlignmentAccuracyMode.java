/* Stand-in for the chemistry toolkit's alignment accuracy modes (see README, "Stand-ins"). */
package beldetia.marvin.alignment;

/**
 * How hard an alignment searches; the rigid superposition here has one way only.
 */
public enum AlignmentAccuracyMode {
    ACCURATE
}
