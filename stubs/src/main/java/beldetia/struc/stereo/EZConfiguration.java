/* Stand-in for the chemistry toolkit's double bond configuration (see README, "Stand-ins"). */
package beldetia.struc.stereo;

/**
 * Configuration of a double bond; NONE for bonds without double bond stereo.
 */
public enum EZConfiguration {
    E, Z, E_OR_UNSPEC, Z_OR_UNSPEC, E_OR_Z, NONE
}
