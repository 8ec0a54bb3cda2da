/* Stand-in for the chemistry toolkit's fix mode (see README, "Stand-ins"). */
package beldetia.checkers;

/**
 * Whether a checker's findings are to be fixed.
 */
public enum FixMode {
    FIX,
    DO_NOT_FIX
}
