/* Stand-in for the chemistry toolkit's molecule property value (see README, "Stand-ins"). */
package beldetia.struc;

/**
 * One typed property value of a molecule.
 */
public abstract class MProp {

    public abstract Object getPropValue();
}
