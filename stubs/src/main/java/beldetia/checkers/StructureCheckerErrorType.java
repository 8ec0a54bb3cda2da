/* Stand-in for the chemistry toolkit's checker error types (see README, "Stand-ins"). */
package beldetia.checkers;

/**
 * The kind of error a checker finds; fixers are tied to these.
 */
public enum StructureCheckerErrorType {
    EXPLICIT_HYDROGEN,
    VALENCE,
    MULTIPLE_FRAGMENTS
}
