/* Stand-in for one of the chemistry toolkit's structure checkers (see README, "Stand-ins"). */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openscience.cdk.atomtype.CDKAtomTypeMatcher;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomType;
import org.openscience.cdk.interfaces.IPseudoAtom;

/**
 * Finds atoms whose bonds, hydrogens and charge fit none of CDK's atom types (e.g. a carbon with
 * five bonds). Pseudo atoms are skipped.
 */
@CheckerInfo(name = "Valence Checker", description = "Finds atoms with a valence that no atom type allows",
        severity = CheckerSeverity.ERROR, actionStringToken = "valence")
public class ValenceChecker extends AbstractStructureChecker {

    public ValenceChecker() {
        super(StructureCheckerErrorType.VALENCE);
    }

    @Override
    public StructureCheckerResult check(Molecule molecule) {
        IAtomContainer container = molecule.getContainer();
        CDKAtomTypeMatcher matcher = CDKAtomTypeMatcher.getInstance(container.getBuilder());
        List<MolAtom> atoms = new ArrayList<>();
        for (int i = 0; i < container.getAtomCount(); i++) {
            IAtom atom = container.getAtom(i);
            if (atom instanceof IPseudoAtom) {
                continue;
            }
            try {
                IAtomType type = matcher.findMatchingAtomType(container, atom);
                if (type == null || "X".equals(type.getAtomTypeName())) {
                    atoms.add(molecule.getAtom(i));
                }
            } catch (CDKException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return atoms.isEmpty() ? null : new StructureCheckerResult(this, molecule,
                "Valence error on " + atoms.size() + " atom(s)", atoms, Collections.emptyList());
    }
}
