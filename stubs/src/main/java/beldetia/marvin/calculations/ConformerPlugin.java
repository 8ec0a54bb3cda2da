/* Stand-in for the chemistry toolkit's conformer plugin: CDK's 3D model builder plus torsion sampling (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * Conformers: CDK's 3D model of the structure with explicit hydrogens, then random turns about the
 * rotatable bonds (fixed seed, so the same structure gives the same conformers) until there are
 * as many as asked for, the attempts run out or the time limit is reached. A candidate is
 * dropped when two atoms three or more bonds apart come closer than half their van der Waals radius
 * sum, or when the root mean square change of its heavy-atom distances to a kept conformer is
 * below the diversity (Å). Conformers are sorted by their force-field energy
 * ({@link GeometryPlugin#energy}), in kcal/mol.
 */
public class ConformerPlugin extends CalculatorPlugin {

    private static final int ATTEMPTS_PER_CONFORMER = 30;

    private double diversity = 0.1;
    private int maxConformers = 100;
    private int timelimit = 900;
    private boolean mmff94;
    private final List<IAtomContainer> conformers = new ArrayList<>();
    private final List<Double> energies = new ArrayList<>();

    public void setDiversity(double d) {
        this.diversity = d;
    }

    public void setMaxNumberOfConformers(int n) {
        this.maxConformers = n;
    }

    public void setTimelimit(int seconds) {
        this.timelimit = seconds;
    }

    /** Whether energies include the Coulomb term over MMFF94 charges. */
    public void setMMFF94(boolean b) {
        this.mmff94 = b;
    }

    /**
     * CDK's 3D model (ModelBuilder3D) of a copy with CDK atom types and explicit hydrogens.
     */
    public static synchronized IAtomContainer build3D(IAtomContainer container) throws PluginException {
        IAtomContainer c = TopologyAnalyserPlugin.prepare(container, true);
        try {
            return ModelBuilder3D.getInstance(c.getBuilder()).generate3DCoordinates(c, false);
        } catch (CDKException | CloneNotSupportedException | IOException | RuntimeException e) {
            throw new PluginException("No 3D structure could be built: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean run() throws PluginException {
        IAtomContainer base = build3D(molecule.getContainer());
        Cycles.markRingAtomsAndBonds(base);
        int[][] dist = TopologyAnalyserPlugin.distances(base);
        List<IBond> rotatable = new ArrayList<>();
        List<BitSet> sides = new ArrayList<>();
        for (IBond b : base.bonds()) {
            if (b.getOrder() == IBond.Order.SINGLE && !b.isInRing() && base.getConnectedBondsCount(b.getBegin()) > 1
                    && base.getConnectedBondsCount(b.getEnd()) > 1) {
                rotatable.add(b);
                sides.add(side(base, b));
            }
        }
        List<Point3d[]> candidates = new ArrayList<>();
        candidates.add(coordinates(base));
        Random random = new Random(1);
        long deadline = System.currentTimeMillis() + timelimit * 1000L;
        for (int i = 1; !rotatable.isEmpty() && candidates.size() < maxConformers && i < maxConformers * ATTEMPTS_PER_CONFORMER
                && System.currentTimeMillis() < deadline; i++) {
            Point3d[] p = coordinates(base);
            for (int k = 0; k < rotatable.size(); k++) {
                IBond b = rotatable.get(k);
                Point3d origin = p[base.indexOf(b.getEnd())];
                Vector3d axis = new Vector3d(origin);
                axis.sub(p[base.indexOf(b.getBegin())]);
                Matrix3d turn = new Matrix3d();
                turn.set(new AxisAngle4d(axis, random.nextDouble() * 2 * Math.PI));
                for (int a = sides.get(k).nextSetBit(0); a >= 0; a = sides.get(k).nextSetBit(a + 1)) {
                    Vector3d v = new Vector3d(p[a]);
                    v.sub(origin);
                    turn.transform(v);
                    p[a] = new Point3d(origin);
                    p[a].add(v);
                }
            }
            if (!clashes(base, dist, p) && isDiverse(base, candidates, p)) {
                candidates.add(p);
            }
        }
        List<Object[]> scored = new ArrayList<>();
        for (Point3d[] p : candidates) {
            IAtomContainer conformer = withCoordinates(base, p);
            scored.add(new Object[] {GeometryPlugin.energy(conformer, mmff94), conformer});
        }
        scored.sort(Comparator.comparingDouble(x -> (Double) x[0]));
        conformers.clear();
        energies.clear();
        for (Object[] x : scored) {
            energies.add((Double) x[0]);
            conformers.add((IAtomContainer) x[1]);
        }
        return true;
    }

    /** The atoms on the end side of a bond that is in no ring. */
    private static BitSet side(IAtomContainer c, IBond b) {
        BitSet seen = new BitSet();
        seen.set(c.indexOf(b.getBegin()));
        seen.set(c.indexOf(b.getEnd()));
        ArrayDeque<IAtom> queue = new ArrayDeque<>();
        queue.add(b.getEnd());
        while (!queue.isEmpty()) {
            for (IAtom nb : c.getConnectedAtomsList(queue.poll())) {
                if (!seen.get(c.indexOf(nb))) {
                    seen.set(c.indexOf(nb));
                    queue.add(nb);
                }
            }
        }
        seen.clear(c.indexOf(b.getBegin()));
        seen.clear(c.indexOf(b.getEnd()));
        return seen;
    }

    private static Point3d[] coordinates(IAtomContainer c) {
        Point3d[] p = new Point3d[c.getAtomCount()];
        for (int i = 0; i < p.length; i++) {
            p[i] = new Point3d(c.getAtom(i).getPoint3d());
        }
        return p;
    }

    private static IAtomContainer withCoordinates(IAtomContainer c, Point3d[] p) throws PluginException {
        try {
            IAtomContainer copy = c.clone();
            for (int i = 0; i < p.length; i++) {
                copy.getAtom(i).setPoint3d(new Point3d(p[i]));
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new PluginException(e.getMessage(), e);
        }
    }

    private static boolean clashes(IAtomContainer c, int[][] dist, Point3d[] p) {
        for (int i = 0; i < p.length; i++) {
            for (int j = i + 1; j < p.length; j++) {
                if (dist[i][j] >= 3 && p[i].distance(p[j]) < 0.5 * (GeometryPlugin.vdwRadius(c.getAtom(i)) + GeometryPlugin.vdwRadius(c.getAtom(j)))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDiverse(IAtomContainer c, List<Point3d[]> kept, Point3d[] p) {
        for (Point3d[] q : kept) {
            double sum = 0;
            int n = 0;
            for (int i = 0; i < p.length; i++) {
                for (int j = i + 1; j < p.length; j++) {
                    if (c.getAtom(i).getAtomicNumber() != 1 && c.getAtom(j).getAtomicNumber() != 1) {
                        sum += Math.pow(p[i].distance(p[j]) - q[i].distance(q[j]), 2);
                        n++;
                    }
                }
            }
            if (n == 0 || Math.sqrt(sum / n) < diversity) {
                return false;
            }
        }
        return true;
    }

    /** One result: the conformers, lowest energy first. */
    public int getResultCount() {
        return 1;
    }

    public Object[] getResultTypes() {
        return new Object[] {"structures"};
    }

    public Object getResult(Object type, int index) throws PluginException {
        if (!"structures".equals(type)) {
            throw new PluginException("Unknown result type: " + type);
        }
        Molecule[] result = new Molecule[conformers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Molecule(conformers.get(i));
        }
        return result;
    }

    public double getEnergy(int index) {
        return energies.get(index);
    }
}
