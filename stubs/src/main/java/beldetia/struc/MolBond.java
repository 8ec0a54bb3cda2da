/* Stand-in for the chemistry toolkit's bond: wraps a CDK bond (see README, "Stand-ins"). */
package beldetia.struc;

import org.openscience.cdk.interfaces.IBond;

/**
 * A bond of a {@link Molecule}. Its atoms are the molecule's own atom wrappers.
 */
public class MolBond {

    private final IBond bond;
    private final Molecule owner;

    public MolBond(IBond bond) {
        this(bond, null);
    }

    MolBond(IBond bond, Molecule owner) {
        this.bond = bond;
        this.owner = owner;
    }

    public IBond getIBond() {
        return bond;
    }

    public MolAtom getAtom1() {
        return owner == null ? new MolAtom(bond.getBegin()) : owner.wrap(bond.getBegin());
    }

    public MolAtom getAtom2() {
        return owner == null ? new MolAtom(bond.getEnd()) : owner.wrap(bond.getEnd());
    }

    public void putProperty(String key, Object value) {
        bond.setProperty(key, value);
    }
}
