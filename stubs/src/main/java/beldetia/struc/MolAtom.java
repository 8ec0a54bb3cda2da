/* Stand-in for the chemistry toolkit's atom: wraps a CDK atom (see README, "Stand-ins"). */
package beldetia.struc;

import org.openscience.cdk.interfaces.IAtom;

/**
 * An atom of a {@link Molecule}. Properties and the extra label are kept on the CDK atom, so
 * they survive a clone.
 */
public class MolAtom {

    private static final String EXTRA_LABEL = "extraLabel";

    private final IAtom atom;
    private int setSeq;

    public MolAtom(IAtom atom) {
        this.atom = atom;
    }

    public IAtom getIAtom() {
        return atom;
    }

    public void putProperty(String key, Object value) {
        atom.setProperty(key, value);
    }

    public String getExtraLabel() {
        return atom.getProperty(EXTRA_LABEL);
    }

    public void setExtraLabel(String label) {
        atom.setProperty(EXTRA_LABEL, label);
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int seq) {
        this.setSeq = seq;
    }
}
