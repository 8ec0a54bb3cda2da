/* Stand-in for one of the chemistry toolkit's structure checkers (see README, "Stand-ins"). */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.graph.ConnectedComponents;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Finds a molecule of more than one fragment and reports the atoms and bonds outside its largest
 * fragment (the first one of the most atoms).
 */
@CheckerInfo(name = "Multiple Fragment Checker", description = "Finds the fragments besides the largest one",
        severity = CheckerSeverity.WARNING, actionStringToken = "multifragment")
public class MultipleFragmentChecker extends AbstractStructureChecker {

    public MultipleFragmentChecker() {
        super(StructureCheckerErrorType.MULTIPLE_FRAGMENTS);
    }

    @Override
    public StructureCheckerResult check(Molecule molecule) {
        IAtomContainer container = molecule.getContainer();
        ConnectedComponents components = new ConnectedComponents(GraphUtil.toAdjList(container));
        if (components.nComponents() < 2) {
            return null;
        }
        int[] fragmentOf = components.components();
        int[] sizes = new int[components.nComponents() + 1];
        int largest = 1;
        for (int fragment : fragmentOf) {
            sizes[fragment]++;
        }
        for (int fragment = 2; fragment < sizes.length; fragment++) {
            largest = sizes[fragment] > sizes[largest] ? fragment : largest;
        }
        List<MolAtom> atoms = new ArrayList<>();
        List<MolBond> bonds = new ArrayList<>();
        for (int i = 0; i < fragmentOf.length; i++) {
            if (fragmentOf[i] != largest) {
                atoms.add(molecule.getAtom(i));
            }
        }
        for (int i = 0; i < container.getBondCount(); i++) {
            if (fragmentOf[container.indexOf(container.getBond(i).getBegin())] != largest) {
                bonds.add(molecule.getBond(i));
            }
        }
        return new StructureCheckerResult(this, molecule,
                (components.nComponents() - 1) + " fragment(s) besides the largest", atoms, bonds);
    }
}
