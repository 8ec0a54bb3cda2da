/* Stand-in for the chemistry toolkit's checker severity (see README, "Stand-ins"). */
package beldetia.checkers;

/**
 * How serious a checker's finding is.
 */
public enum CheckerSeverity {
    ERROR,
    WARNING
}
