package beldetia.jchem.ws2common.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of atoms and bonds of a molecule, given by their indexes.
 */
public class MoleculeSelection {

    private List<SelectedAtom> atoms = new ArrayList<>();
    private List<SelectedBond> bonds = new ArrayList<>();

    public List<SelectedAtom> getAtoms() {
        return atoms;
    }

    public List<SelectedBond> getBonds() {
        return bonds;
    }

    public static class SelectedAtom {
        private int atomIndex;

        public SelectedAtom(int atomIndex) {
            this.atomIndex = atomIndex;
        }
    }

    /**
     * A bond, with the indexes of its two atoms.
     */
    public static class SelectedBond {
        private int bondIndex;
        private int atom1Index;
        private int atom2Index;

        public SelectedBond(int bondIndex, int atom1Index, int atom2Index) {
            this.bondIndex = bondIndex;
            this.atom1Index = atom1Index;
            this.atom2Index = atom2Index;
        }
    }
}
