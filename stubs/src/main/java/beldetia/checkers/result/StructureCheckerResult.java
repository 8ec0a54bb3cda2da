/* Stand-in for the chemistry toolkit's checker result (see README, "Stand-ins"). */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * What one checker found in a molecule: the atoms and bonds in error, as wrappers of that molecule.
 */
public class StructureCheckerResult {

    private final StructureChecker source;
    private final Molecule molecule;
    private final String description;
    private final List<MolAtom> atoms;
    private final List<MolBond> bonds;

    public StructureCheckerResult(StructureChecker source, Molecule molecule, String description,
            List<MolAtom> atoms, List<MolBond> bonds) {
        this.source = source;
        this.molecule = molecule;
        this.description = description;
        this.atoms = atoms;
        this.bonds = bonds;
    }

    public StructureChecker getSource() {
        return source;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public String getDescription() {
        return description;
    }

    public List<MolAtom> getAtoms() {
        return atoms;
    }

    public List<MolBond> getBonds() {
        return bonds;
    }
}
