/* Stand-in for the chemistry toolkit's R-group (Markush) molecule (see README, "Stand-ins"). */
package beldetia.struc;

/**
 * A molecule with R-group definitions. The stand-in reads none, so no molecule is one.
 */
public class RgMolecule extends Molecule {
}
