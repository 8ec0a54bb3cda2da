/* Stand-in for the chemistry toolkit's pair alignment: a rigid superposition on atoms matched by element (see README, "Stand-ins"). */
package beldetia.marvin.alignment;

import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.Molecule;

/**
 * Moves the second molecule onto the first (see {@link Alignment}); the first stays where it is.
 */
public class MMPAlignment {

    private final Molecule molecule1;
    private final Molecule molecule2;

    public MMPAlignment(Molecule m1, Molecule m2, MMPAlignmentProperties props) {
        this.molecule1 = m1;
        this.molecule2 = m2;
    }

    public MMPAlignmentResult calculate() {
        Molecule moved = molecule2.clone();
        double tanimoto = Alignment.superpose(molecule1, moved, Alignment.pairs(molecule1, moved, false));
        return new MMPAlignmentResult(molecule1, moved, tanimoto);
    }

    /**
     * A copy ready to align: hydrogens dropped when asked, and 2D coordinates laid out when it has
     * none.
     */
    public static Molecule preprocess(Molecule mol, boolean removeHydrogens) {
        Molecule copy = mol.clone();
        if (removeHydrogens) {
            copy.setContainer(AtomContainerManipulator.suppressHydrogens(copy.getContainer()));
        }
        if (copy.getDim() == 0 && !Cleaner.clean(copy, 2, null)) {
            throw new IllegalArgumentException("Cannot lay out the structure");
        }
        return copy;
    }
}
