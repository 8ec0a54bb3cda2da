/* Stand-in for the chemistry toolkit's reaction converter (see README, "Stand-ins"). */
package beldetia.marvin.modules.reaction;

import beldetia.struc.Molecule;

/**
 * Makes a reaction of a structure. The stand-in keeps reactions (read from reaction SMILES or
 * RXN) as they are; it has no way to make a reaction of a plain molecule.
 */
public final class ReactionConverter {

    private ReactionConverter() {
    }

    /**
     * The given reaction itself; a molecule that is not a reaction throws IllegalArgumentException.
     */
    public static Molecule convertToReaction(Molecule mol) {
        if (!mol.isReaction()) {
            throw new IllegalArgumentException("The structure is not a reaction");
        }
        return mol;
    }
}
