/* Stand-in for one of the chemistry toolkit's structure checkers (see README, "Stand-ins"). */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Finds explicit hydrogen atoms bonded to exactly one heavy atom, with their bonds.
 */
@CheckerInfo(name = "Explicit Hydrogen Checker", description = "Finds explicit hydrogens bonded to a heavy atom",
        severity = CheckerSeverity.WARNING, actionStringToken = "explicith")
public class ExplicitHydrogenChecker extends AbstractStructureChecker {

    /**
     * Whether deuterium and tritium count as explicit hydrogens too.
     */
    @Persistent
    private boolean includeIsotopes;

    public ExplicitHydrogenChecker() {
        super(StructureCheckerErrorType.EXPLICIT_HYDROGEN);
    }

    public boolean isIncludeIsotopes() {
        return includeIsotopes;
    }

    public void setIncludeIsotopes(boolean includeIsotopes) {
        this.includeIsotopes = includeIsotopes;
    }

    @Override
    public StructureCheckerResult check(Molecule molecule) {
        IAtomContainer container = molecule.getContainer();
        List<MolAtom> atoms = new ArrayList<>();
        List<MolBond> bonds = new ArrayList<>();
        for (int i = 0; i < container.getAtomCount(); i++) {
            IAtom atom = container.getAtom(i);
            List<IBond> atomBonds = container.getConnectedBondsList(atom);
            Integer mass = atom.getMassNumber();
            if (isHydrogen(atom) && atomBonds.size() == 1 && !isHydrogen(atomBonds.get(0).getOther(atom))
                    && (includeIsotopes || mass == null || mass == 1)) {
                atoms.add(molecule.getAtom(i));
                bonds.add(molecule.getBond(container.indexOf(atomBonds.get(0))));
            }
        }
        return atoms.isEmpty() ? null
                : new StructureCheckerResult(this, molecule, atoms.size() + " explicit hydrogen(s) found", atoms, bonds);
    }

    private static boolean isHydrogen(IAtom atom) {
        return Integer.valueOf(1).equals(atom.getAtomicNumber());
    }
}
