/* Stand-in for the chemistry toolkit's stereo active part (see README, "Stand-ins"). */
package beldetia.struc;

/**
 * One stereogenic atom of a stereo descriptor with the indices of its ligands.
 */
public class StereoActivePart {

    private final int stereoActiveAtom;
    private final int[] ligands;

    public StereoActivePart(int stereoActiveAtom, int[] ligands) {
        this.stereoActiveAtom = stereoActiveAtom;
        this.ligands = ligands;
    }

    public int getStereoActiveAtom() {
        return stereoActiveAtom;
    }

    public int[] getLigands() {
        return ligands;
    }
}
