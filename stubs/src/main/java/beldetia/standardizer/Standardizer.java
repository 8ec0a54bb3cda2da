/* Stand-in for the chemistry toolkit's standardizer: a few named actions done with CDK (see README, "Stand-ins"). */
package beldetia.standardizer;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Runs the actions of a definition in order. A definition is action names separated by "..",
 * e.g. "removeexplicith..aromatize..keeplargestfragment". Actions: removeexplicith (explicit
 * hydrogens become implicit), aromatize, dearomatize (Kekulé form), keeplargestfragment,
 * neutralize (charged atoms that can gain or lose a hydrogen become neutral).
 */
public class Standardizer {

    /**
     * Only these five action names are known to this stub, and the constructor throws
     * IllegalArgumentException for any other name. The toolkit's standardizer accepts a much
     * larger set of actions.
     */
    private static final List<String> ACTIONS = Arrays.asList(
            "removeexplicith", "aromatize", "dearomatize", "keeplargestfragment", "neutralize");

    private final List<String> actions = new ArrayList<>();

    /**
     * A missing or empty definition or an unknown action name throws IllegalArgumentException.
     */
    public Standardizer(String definition) {
        if (definition == null || definition.trim().isEmpty()) {
            throw new IllegalArgumentException("No standardizer definition given");
        }
        for (String action : definition.split("\\.\\.")) {
            String name = action.trim().toLowerCase();
            if (!ACTIONS.contains(name)) {
                throw new IllegalArgumentException("Unknown standardizer action: " + action);
            }
            actions.add(name);
        }
    }

    /**
     * Standardizes the molecule in place; one Changes per action that changed something.
     */
    public List<Changes> standardize(Molecule mol) {
        List<Changes> changes = new ArrayList<>();
        for (String action : actions) {
            int count;
            try {
                count = apply(action, mol);
            } catch (CDKException e) {
                throw new IllegalStateException(action + " failed: " + e.getMessage(), e);
            }
            if (count > 0) {
                changes.add(new Changes(action, count));
            }
        }
        return changes;
    }

    private static int apply(String action, Molecule mol) throws CDKException {
        IAtomContainer container = mol.getContainer();
        int atoms = container.getAtomCount();
        int aromaticBonds = aromaticBondCount(container);
        switch (action) {
            case "removeexplicith":
                mol.setContainer(AtomContainerManipulator.suppressHydrogens(container));
                return atoms - mol.getAtomCount();
            case "aromatize":
                new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(container);
                return aromaticBondCount(container) - aromaticBonds;
            case "dearomatize":
                Kekulization.kekulize(container);
                for (IBond bond : container.bonds()) {
                    bond.setIsAromatic(false);
                }
                for (IAtom atom : container.atoms()) {
                    atom.setIsAromatic(false);
                }
                return aromaticBonds;
            case "keeplargestfragment":
                IAtomContainer largest = null;
                int fragments = 0;
                for (IAtomContainer fragment : ConnectivityChecker.partitionIntoMolecules(container).atomContainers()) {
                    fragments++;
                    if (largest == null || fragment.getAtomCount() > largest.getAtomCount()) {
                        largest = fragment;
                    }
                }
                if (fragments > 1) {
                    mol.setContainer(largest);
                }
                return fragments - 1;
            default:
                return neutralize(container);
        }
    }

    private static int neutralize(IAtomContainer container) {
        int count = 0;
        for (IAtom atom : container.atoms()) {
            int charge = atom.getFormalCharge() == null ? 0 : atom.getFormalCharge();
            int hydrogens = atom.getImplicitHydrogenCount() == null ? 0 : atom.getImplicitHydrogenCount();
            // A negative atom next to a positive one (as in a nitro group) is left charged.
            boolean zwitterion = charge == -1 && container.getConnectedAtomsList(atom).stream()
                    .anyMatch(n -> n.getFormalCharge() != null && n.getFormalCharge() > 0);
            if ((charge == -1 && !zwitterion) || (charge == 1 && hydrogens > 0)) {
                atom.setImplicitHydrogenCount(hydrogens - charge);
                atom.setFormalCharge(0);
                count++;
            }
        }
        return count;
    }

    private static int aromaticBondCount(IAtomContainer container) {
        int count = 0;
        for (IBond bond : container.bonds()) {
            count += bond.isAromatic() ? 1 : 0;
        }
        return count;
    }
}
