/* Stand-in for the chemistry toolkit's chemical terms context (see README, "Stand-ins"). */
package beldetia.jep.context;

import beldetia.struc.Molecule;

/**
 * The molecule a chemical terms expression is evaluated on.
 */
public class MolContext {

    private final Molecule molecule;

    public MolContext(Molecule mol) {
        this.molecule = mol;
    }

    public Molecule getMolecule() {
        return molecule;
    }
}
