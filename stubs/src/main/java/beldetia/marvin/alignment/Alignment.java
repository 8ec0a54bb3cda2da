/* Stand-in for the chemistry toolkit's shape alignment: a rigid (Kabsch) superposition on atoms matched by element (see README, "Stand-ins"). */
package beldetia.marvin.alignment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.interfaces.IAtom;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import beldetia.struc.Molecule;

/**
 * Moves each molecule after the first rigidly onto the first: atoms are paired in order, each with
 * the next free atom of the same element (or of the same map number, after
 * {@link #addConstraintsFromUserMappedAtoms()}), and the rotation that best lays the pairs on each
 * other is found by the Kabsch method (with Jama, which CDK uses). 2D molecules are taken as lying at z = 0. The tanimoto is
 * the share of atoms that come within {@value #OVERLAP_DISTANCE} of their pair, over both
 * molecules' atoms.
 */
public class Alignment {

    private static final double OVERLAP_DISTANCE = 0.5;

    private final List<Molecule> molecules = new ArrayList<>();
    private boolean byMapNumbers;
    private double tanimoto;

    public Alignment(AlignmentProperties props) {
    }

    /** Takes a copy; the molecule is kept rigid whatever flexible says. */
    public void addMolecule(Molecule mol, boolean flexible, boolean b2) {
        molecules.add(mol.clone());
    }

    public void addConstraintsFromUserMappedAtoms() {
        byMapNumbers = true;
    }

    public void align() throws AlignmentException {
        if (molecules.size() < 2) {
            throw new AlignmentException("Alignment needs two molecules");
        }
        for (int i = 1; i < molecules.size(); i++) {
            List<IAtom[]> pairs = pairs(molecules.get(0), molecules.get(i), byMapNumbers);
            if (pairs.isEmpty()) {
                throw new AlignmentException("The molecules have no element in common");
            }
            tanimoto = superpose(molecules.get(0), molecules.get(i), pairs);
        }
    }

    public Molecule getMoleculeWithAlignedCoordinates(int index) {
        return molecules.get(index);
    }

    /** Of the last molecule aligned to the first. */
    public double tanimoto() {
        return tanimoto;
    }

    // A rigid superposition has nothing to set for flexibility, conformers or accuracy.

    public void setFlexibleRingRotatableBondCount(int n) {
    }

    public void setFlexibleRingSize(int n) {
    }

    public void setMode(AlignmentAccuracyMode mode) {
    }

    public void setConformerCount(int n) {
    }

    /** Pairs {reference atom, moving atom}; by map number falls back to element when no map numbers match. */
    static List<IAtom[]> pairs(Molecule reference, Molecule moving, boolean byMapNumbers) {
        List<IAtom[]> pairs = new ArrayList<>();
        Set<IAtom> used = Collections.newSetFromMap(new IdentityHashMap<>());
        for (IAtom a : reference.getContainer().atoms()) {
            Object map = a.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            for (IAtom b : moving.getContainer().atoms()) {
                boolean same = byMapNumbers ? map != null && map.equals(b.getProperty(CDKConstants.ATOM_ATOM_MAPPING))
                        : Objects.equals(a.getAtomicNumber(), b.getAtomicNumber());
                if (same && used.add(b)) {
                    pairs.add(new IAtom[]{a, b});
                    break;
                }
            }
        }
        return pairs.isEmpty() && byMapNumbers ? pairs(reference, moving, false) : pairs;
    }

    /** Moves the moving molecule's atoms onto the reference's; returns the tanimoto. */
    static double superpose(Molecule reference, Molecule moving, List<IAtom[]> pairs) {
        if (pairs.isEmpty()) {
            return 0;
        }
        Point3d refCentre = new Point3d();
        Point3d movCentre = new Point3d();
        for (IAtom[] pair : pairs) {
            refCentre.add(point(pair[0]));
            movCentre.add(point(pair[1]));
        }
        refCentre.scale(1.0 / pairs.size());
        movCentre.scale(1.0 / pairs.size());
        double[][] covariance = new double[3][3];
        for (IAtom[] pair : pairs) {
            double[] m = coordinates(point(pair[1]), movCentre);
            double[] r = coordinates(point(pair[0]), refCentre);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    covariance[i][j] += m[i] * r[j];
                }
            }
        }
        SingularValueDecomposition svd = new Matrix(covariance).svd();
        Matrix flip = Matrix.identity(3, 3);
        if (svd.getV().times(svd.getU().transpose()).det() < 0) {
            // a reflection: turn the axis of the smallest singular value the other way
            flip.set(2, 2, -1);
        }
        Matrix rotation = svd.getV().times(flip).times(svd.getU().transpose());
        for (IAtom atom : moving.getContainer().atoms()) {
            double[] p = rotation.times(new Matrix(coordinates(point(atom), movCentre), 3)).getColumnPackedCopy();
            Point3d moved = new Point3d(p[0] + refCentre.x, p[1] + refCentre.y, p[2] + refCentre.z);
            if (atom.getPoint3d() != null) {
                atom.setPoint3d(moved);
            } else {
                atom.setPoint2d(new Point2d(moved.x, moved.y));
            }
        }
        int overlapping = 0;
        for (IAtom[] pair : pairs) {
            overlapping += point(pair[0]).distance(point(pair[1])) < OVERLAP_DISTANCE ? 1 : 0;
        }
        return (double) overlapping / (reference.getAtomCount() + moving.getAtomCount() - overlapping);
    }

    private static Point3d point(IAtom atom) {
        if (atom.getPoint3d() != null) {
            return new Point3d(atom.getPoint3d());
        }
        Point2d p = atom.getPoint2d();
        return p == null ? new Point3d() : new Point3d(p.x, p.y, 0);
    }

    private static double[] coordinates(Point3d p, Point3d centre) {
        return new double[]{p.x - centre.x, p.y - centre.y, p.z - centre.z};
    }
}
