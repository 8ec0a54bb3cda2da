/* Stand-in for one of the chemistry toolkit's structure fixers (see README, "Stand-ins"). */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IStereoElement;

/**
 * Removes the hydrogens found, adding each to its neighbour's implicit hydrogen count. A
 * tetrahedral centre keeps its stereo, the hydrogen then being implicit.
 */
@FixerInfo(name = "Remove Explicit Hydrogens", description = "Turns explicit hydrogens into implicit ones",
        priority = 1, actionStringToken = "removeexplicith")
@Fixes(StructureCheckerErrorType.EXPLICIT_HYDROGEN)
public class RemoveExplicitHydrogensFixer implements StructureFixer {

    /**
     * @return false when a hydrogen is no longer in the molecule or not bonded to one atom
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        IAtomContainer container = result.getMolecule().getContainer();
        Map<IAtom, IAtom> toNeighbour = new IdentityHashMap<>();
        for (MolAtom atom : result.getAtoms()) {
            IAtom hydrogen = atom.getIAtom();
            if (!container.contains(hydrogen) || container.getConnectedAtomsCount(hydrogen) != 1) {
                return false;
            }
            toNeighbour.put(hydrogen, container.getConnectedAtomsList(hydrogen).get(0));
        }
        // Removing an atom drops the stereo elements that name it, so they are mapped first.
        List<IStereoElement> stereo = new ArrayList<>();
        for (IStereoElement element : container.stereoElements()) {
            stereo.add(element.map(toNeighbour, Collections.<IBond, IBond>emptyMap()));
        }
        for (Map.Entry<IAtom, IAtom> entry : toNeighbour.entrySet()) {
            IAtom neighbour = entry.getValue();
            Integer count = neighbour.getImplicitHydrogenCount();
            neighbour.setImplicitHydrogenCount(count == null ? 1 : count + 1);
            container.removeAtom(entry.getKey());
        }
        container.setStereoElements(stereo);
        return true;
    }
}
