/* Stand-in for the chemistry toolkit's molecule geometry helpers (see README, "Stand-ins"). */
package beldetia.marvin.modelling.struc;

import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtomContainerSet;

import beldetia.struc.Molecule;

/**
 * Geometry helpers on molecules.
 */
public class MolGeom {

    /** The connected fragments of the molecule, each as a molecule of its own. */
    public static Molecule[] breakMol(Molecule mol) {
        IAtomContainerSet fragments = ConnectivityChecker.partitionIntoMolecules(mol.getContainer());
        Molecule[] result = new Molecule[fragments.getAtomContainerCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Molecule(fragments.getAtomContainer(i));
        }
        return result;
    }
}
