/* Stand-in for the chemistry toolkit's pair alignment result (see README, "Stand-ins"). */
package beldetia.marvin.alignment;

import beldetia.struc.Molecule;

/**
 * The two molecules after the alignment, and how well they overlap.
 */
public class MMPAlignmentResult {

    private final Molecule molecule1;
    private final Molecule molecule2;
    private final double shapeTanimoto;

    MMPAlignmentResult(Molecule molecule1, Molecule molecule2, double shapeTanimoto) {
        this.molecule1 = molecule1;
        this.molecule2 = molecule2;
        this.shapeTanimoto = shapeTanimoto;
    }

    public Molecule getMolecule1Aligned() {
        return molecule1;
    }

    public Molecule getMolecule2Aligned() {
        return molecule2;
    }

    public double getShapeTanimoto() {
        return shapeTanimoto;
    }
}
