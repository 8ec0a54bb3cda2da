/* Stand-in for one of the chemistry toolkit's structure fixers (see README, "Stand-ins"). */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Removes the atoms found outside the largest fragment, with their bonds.
 */
@FixerInfo(name = "Keep Largest Fragment", description = "Removes all fragments but the largest",
        actionStringToken = "keeplargestfragment")
@Fixes(StructureCheckerErrorType.MULTIPLE_FRAGMENTS)
public class KeepLargestFragmentFixer implements StructureFixer {

    /**
     * @return false when an atom found is no longer in the molecule
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        IAtomContainer container = result.getMolecule().getContainer();
        for (MolAtom atom : result.getAtoms()) {
            if (!container.contains(atom.getIAtom())) {
                return false;
            }
            container.removeAtom(atom.getIAtom());
        }
        return true;
    }
}
