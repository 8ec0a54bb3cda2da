/* Stand-in for the chemistry toolkit's Hydrogenize: explicit/implicit hydrogens through CDK (see README, "Stand-ins"). */
package beldetia.calculations.hydrogenize;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.HydrogenPlacer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Turns implicit hydrogens into hydrogen atoms and back, for all atoms or the given ones. The
 * flags and the check switch are not used.
 */
public final class Hydrogenize {

    private Hydrogenize() {
    }

    /**
     * Adds the implicit hydrogens of the atoms (null or empty: all) as atoms; with 2D coordinates
     * they are placed around their atom.
     */
    public static void convertImplicitHToExplicit(Molecule mol, MolAtom[] atoms, int flags) {
        IAtomContainer c = mol.getContainer();
        boolean place = mol.getDim() == 2;
        double bondLength = c.getBondCount() > 0 && place ? GeometryUtil.getBondLengthMedian(c) : 1.5;
        List<IAtom> targets = targets(c, atoms);
        if (atoms == null || atoms.length == 0) {
            AtomContainerManipulator.convertImplicitToExplicitHydrogens(c);
        } else {
            for (IAtom a : targets) {
                int n = a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount();
                for (int i = 0; i < n; i++) {
                    IAtom h = c.getBuilder().newInstance(IAtom.class, "H");
                    h.setImplicitHydrogenCount(0);
                    c.addAtom(h);
                    c.addBond(c.indexOf(a), c.getAtomCount() - 1, IBond.Order.SINGLE);
                }
                a.setImplicitHydrogenCount(0);
            }
        }
        if (place) {
            for (IAtom a : targets) {
                new HydrogenPlacer().placeHydrogens2D(c, c.getAtom(c.indexOf(a)), bondLength);
            }
        }
        mol.setContainer(c);
    }

    /**
     * Removes the plain hydrogen atoms bonded to the atoms (null or empty: all, keeping hydrogens
     * that carry stereo or a charge) and counts them as implicit.
     */
    public static void convertExplicitHToImplicit(Molecule mol, MolAtom[] atoms, int flags, boolean check) {
        IAtomContainer c = mol.getContainer();
        if (atoms == null || atoms.length == 0) {
            mol.setContainer(AtomContainerManipulator.suppressHydrogens(c));
            return;
        }
        for (IAtom a : targets(c, atoms)) {
            for (IAtom h : c.getConnectedAtomsList(a)) {
                if (h.getAtomicNumber() == 1 && c.getConnectedBondsCount(h) == 1 && h.getMassNumber() == null
                        && (h.getFormalCharge() == null || h.getFormalCharge() == 0)) {
                    c.removeAtom(h);
                    a.setImplicitHydrogenCount((a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount()) + 1);
                }
            }
        }
        mol.setContainer(c);
    }

    private static List<IAtom> targets(IAtomContainer c, MolAtom[] atoms) {
        List<IAtom> list = new ArrayList<>();
        if (atoms == null || atoms.length == 0) {
            c.atoms().forEach(list::add);
        } else {
            for (MolAtom a : atoms) {
                list.add(a.getIAtom());
            }
        }
        return list;
    }
}
