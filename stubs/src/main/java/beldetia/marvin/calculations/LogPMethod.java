/* Stand-in for the chemistry toolkit's logP method choice (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

/**
 * The named logP methods; see {@link logPPlugin} for what CDK computes for each.
 */
public enum LogPMethod {
    BELDETIA, CONSENSUS
}
