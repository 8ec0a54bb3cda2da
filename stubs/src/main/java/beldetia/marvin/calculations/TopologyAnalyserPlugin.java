/* Stand-in for the chemistry toolkit's topology analyser plugin: counts from CDK ring and stereo perception (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IRingSet;
import org.openscience.cdk.qsar.descriptors.molecular.RotatableBondsCountDescriptor;
import org.openscience.cdk.qsar.result.IntegerResult;
import org.openscience.cdk.ringsearch.RingPartitioner;
import org.openscience.cdk.stereo.Stereocenters;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * Atom, bond, ring, stereo and distance-based counts and indices of the hydrogen graph as drawn
 * (implicit hydrogens are not counted). Rings are the smallest set of smallest rings; a ring is
 * aromatic when all its bonds are. With the parameter "single" only the largest fragment is
 * analysed, and the result molecule is that fragment.
 */
public class TopologyAnalyserPlugin extends CalculatorPlugin {

    private IAtomContainer analysed;
    private IAtomContainer mol;
    private IRingSet rings;
    private List<IRingSet> ringSystems;
    private Stereocenters stereocenters;
    private int[][] dist;

    @Override
    public boolean run() throws PluginException {
        analysed = molecule.getContainer();
        if (Boolean.parseBoolean(parameters.getProperty("single", "false"))) {
            analysed = largestFragment(analysed);
        }
        mol = prepare(analysed, false);
        Cycles.markRingAtomsAndBonds(mol);
        rings = Cycles.sssr(mol).toRingSet();
        ringSystems = RingPartitioner.partitionRings(rings);
        stereocenters = Stereocenters.of(mol);
        dist = distances(mol);
        return true;
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        try {
            return new Molecule(analysed.clone());
        } catch (CloneNotSupportedException e) {
            throw new PluginException(e.getMessage(), e);
        }
    }

    /**
     * A copy of the structure with CDK atom types, CDK aromaticity and, when asked, explicit
     * hydrogens (added after the other atoms), so that the input stays untouched.
     */
    static IAtomContainer prepare(IAtomContainer container, boolean explicitHydrogens) throws PluginException {
        try {
            IAtomContainer c = container.clone();
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(c);
            if (explicitHydrogens) {
                AtomContainerManipulator.convertImplicitToExplicitHydrogens(c);
            }
            Aromaticity.cdkLegacy().apply(c);
            return c;
        } catch (CloneNotSupportedException | CDKException e) {
            throw new PluginException("Cannot prepare the structure: " + e.getMessage(), e);
        }
    }

    /**
     * The fragment with the most atoms (the first of equal ones).
     */
    static IAtomContainer largestFragment(IAtomContainer container) {
        IAtomContainer largest = container;
        int max = -1;
        for (IAtomContainer fragment : ConnectivityChecker.partitionIntoMolecules(container).atomContainers()) {
            if (fragment.getAtomCount() > max) {
                max = fragment.getAtomCount();
                largest = fragment;
            }
        }
        return largest;
    }

    /**
     * Topological distances (bonds on the shortest path); -1 between atoms of different fragments.
     */
    static int[][] distances(IAtomContainer c) {
        int n = c.getAtomCount();
        int[][] d = new int[n][n];
        for (int i = 0; i < n; i++) {
            Arrays.fill(d[i], -1);
            d[i][i] = 0;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(i);
            while (!queue.isEmpty()) {
                int a = queue.poll();
                for (IAtom nb : c.getConnectedAtomsList(c.getAtom(a))) {
                    int b = c.indexOf(nb);
                    if (d[i][b] < 0) {
                        d[i][b] = d[i][a] + 1;
                        queue.add(b);
                    }
                }
            }
        }
        return d;
    }

    public String format(double value) {
        return String.format(Locale.ROOT, "%." + doublePrecision + "f", value);
    }

    /** Sum of the distances to all other atoms; Integer.MAX_VALUE when some atom is unreachable. */
    public int getDistanceDegree(int atom) {
        int sum = 0;
        for (int d : dist[atom]) {
            if (d < 0) {
                return Integer.MAX_VALUE;
            }
            sum += d;
        }
        return sum;
    }

    /** The largest distance to another atom; Integer.MAX_VALUE when some atom is unreachable. */
    public int getEccentricity(int atom) {
        int max = 0;
        for (int d : dist[atom]) {
            if (d < 0) {
                return Integer.MAX_VALUE;
            }
            max = Math.max(max, d);
        }
        return max;
    }

    /** Sum over the other atoms of the cube of their covalent radius over the cube of their distance. */
    public double getStericEffectIndex(int atom) {
        double sum = 0;
        for (int j = 0; j < dist.length; j++) {
            if (dist[atom][j] > 0) {
                sum += Math.pow(covalentRadius(mol.getAtom(j)) / dist[atom][j], 3);
            }
        }
        return sum;
    }

    private static double covalentRadius(IAtom atom) {
        Elements e = Elements.ofNumber(atom.getAtomicNumber() == null ? 0 : atom.getAtomicNumber());
        return e.covalentRadius() == null ? 0 : e.covalentRadius();
    }

    public int getAtomCount() {
        return mol.getAtomCount();
    }

    public int getBondCount() {
        return mol.getBondCount();
    }

    public int getAromaticAtomCount() {
        int n = 0;
        for (IAtom a : mol.atoms()) {
            n += a.isAromatic() ? 1 : 0;
        }
        return n;
    }

    public int getAliphaticAtomCount() {
        return getAtomCount() - getAromaticAtomCount();
    }

    public int getAromaticBondCount() {
        int n = 0;
        for (IBond b : mol.bonds()) {
            n += b.isAromatic() ? 1 : 0;
        }
        return n;
    }

    public int getAliphaticBondCount() {
        return getBondCount() - getAromaticBondCount();
    }

    public int getRingAtomCount() {
        int n = 0;
        for (IAtom a : mol.atoms()) {
            n += a.isInRing() ? 1 : 0;
        }
        return n;
    }

    public int getChainAtomCount() {
        return getAtomCount() - getRingAtomCount();
    }

    public int getRingBondCount() {
        int n = 0;
        for (IBond b : mol.bonds()) {
            n += b.isInRing() ? 1 : 0;
        }
        return n;
    }

    public int getChainBondCount() {
        return getBondCount() - getRingBondCount();
    }

    /** Tetrahedral atoms with four different neighbours. */
    public int getAsymmetricAtomCount() {
        int n = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            n += stereocenters.elementType(i) == Stereocenters.Type.Tetracoordinate
                    && stereocenters.stereocenterType(i) == Stereocenters.Stereocenter.True ? 1 : 0;
        }
        return n;
    }

    /** Tetrahedral stereocentres, including those that are stereogenic only with another centre. */
    public int getChiralCenterCount() {
        int n = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            n += stereocenters.elementType(i) == Stereocenters.Type.Tetracoordinate && stereocenters.isStereocenter(i) ? 1 : 0;
        }
        return n;
    }

    public int getStereoDoubleBondCount() {
        int n = 0;
        for (IBond b : mol.bonds()) {
            int i = mol.indexOf(b.getBegin());
            int j = mol.indexOf(b.getEnd());
            n += b.getOrder() == IBond.Order.DOUBLE && !b.isAromatic()
                    && stereocenters.isStereocenter(i) && stereocenters.isStereocenter(j) ? 1 : 0;
        }
        return n;
    }

    public int getRotatableBondCount() {
        return ((IntegerResult) new RotatableBondsCountDescriptor().calculate(mol).getValue()).intValue();
    }

    public int getFragmentCount() {
        return ConnectivityChecker.partitionIntoMolecules(mol).getAtomContainerCount();
    }

    public int getCyclomaticNumber() {
        return getBondCount() - getAtomCount() + getFragmentCount();
    }

    public int getRingCount() {
        return rings.getAtomContainerCount();
    }

    public int getAromaticRingCount() {
        return countRings(true, null, false);
    }

    public int getAliphaticRingCount() {
        return countRings(false, null, false);
    }

    public int getCarboRingCount() {
        return countRings(null, false, false);
    }

    public int getCarboaromaticRingCount() {
        return countRings(true, false, false);
    }

    public int getCarboaliphaticRingCount() {
        return countRings(false, false, false);
    }

    public int getHeteroRingCount() {
        return countRings(null, true, false);
    }

    public int getHeteroaromaticRingCount() {
        return countRings(true, true, false);
    }

    public int getHeteroaliphaticRingCount() {
        return countRings(false, true, false);
    }

    public int getFusedRingCount() {
        return countRings(null, null, true);
    }

    public int getFusedAromaticRingCount() {
        return countRings(true, null, true);
    }

    public int getFusedAliphaticRingCount() {
        return countRings(false, null, true);
    }

    /**
     * Rings of the given kind; a null criterion matches any ring. A ring is fused when it shares a
     * bond with another ring.
     */
    private int countRings(Boolean aromatic, Boolean hetero, boolean fusedOnly) {
        int n = 0;
        for (IAtomContainer ring : rings.atomContainers()) {
            boolean isAromatic = true;
            for (IBond b : ring.bonds()) {
                isAromatic &= b.isAromatic();
            }
            boolean isHetero = false;
            for (IAtom a : ring.atoms()) {
                isHetero |= !"C".equals(a.getSymbol());
            }
            boolean fused = false;
            for (IAtomContainer other : rings.atomContainers()) {
                if (other != ring) {
                    for (IBond b : ring.bonds()) {
                        fused |= other.contains(b);
                    }
                }
            }
            if ((aromatic == null || aromatic == isAromatic) && (hetero == null || hetero == isHetero) && (!fusedOnly || fused)) {
                n++;
            }
        }
        return n;
    }

    public int getLargestRingSize() {
        int max = 0;
        for (IAtomContainer ring : rings.atomContainers()) {
            max = Math.max(max, ring.getAtomCount());
        }
        return max;
    }

    public int getSmallestRingSize() {
        int min = Integer.MAX_VALUE;
        for (IAtomContainer ring : rings.atomContainers()) {
            min = Math.min(min, ring.getAtomCount());
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    public int getRingSystemCount() {
        return ringSystems.size();
    }

    /** Number of rings in the ring system with the most rings. */
    public int getLargestRingSystemSize() {
        int max = 0;
        for (IRingSet system : ringSystems) {
            max = Math.max(max, system.getAtomContainerCount());
        }
        return max;
    }

    public int getSmallestRingSystemSize() {
        int min = Integer.MAX_VALUE;
        for (IRingSet system : ringSystems) {
            min = Math.min(min, system.getAtomContainerCount());
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    /** Sum of the distances over all atom pairs of the same fragment. */
    public int getWienerIndex() {
        int sum = 0;
        for (int i = 0; i < dist.length; i++) {
            for (int j = i + 1; j < dist.length; j++) {
                sum += Math.max(dist[i][j], 0);
            }
        }
        return sum;
    }

    /** Number of atom pairs three bonds apart. */
    public int getWienerPolarity() {
        int n = 0;
        for (int i = 0; i < dist.length; i++) {
            for (int j = i + 1; j < dist.length; j++) {
                n += dist[i][j] == 3 ? 1 : 0;
            }
        }
        return n;
    }

    /** Half the sum of d + d squared over atom pairs. */
    public double getHyperWienerIndex() {
        double sum = 0;
        for (int i = 0; i < dist.length; i++) {
            for (int j = i + 1; j < dist.length; j++) {
                int d = Math.max(dist[i][j], 0);
                sum += (d + d * d) / 2.0;
            }
        }
        return sum;
    }

    /** Sum of the reciprocal distances over atom pairs. */
    public double getHararyIndex() {
        double sum = 0;
        for (int i = 0; i < dist.length; i++) {
            for (int j = i + 1; j < dist.length; j++) {
                sum += dist[i][j] > 0 ? 1.0 / dist[i][j] : 0;
            }
        }
        return sum;
    }

    /** Sum over the bonds of the number of bonds adjacent to each. */
    public int getPlattIndex() {
        int sum = 0;
        for (IBond b : mol.bonds()) {
            sum += mol.getConnectedBondsCount(b.getBegin()) + mol.getConnectedBondsCount(b.getEnd()) - 2;
        }
        return sum;
    }

    /** Sum over the bonds of 1 / sqrt(degree product). */
    public double getRandicIndex() {
        double sum = 0;
        for (IBond b : mol.bonds()) {
            sum += 1 / Math.sqrt(mol.getConnectedBondsCount(b.getBegin()) * mol.getConnectedBondsCount(b.getEnd()));
        }
        return sum;
    }

    /** m / (cyclomatic number + 1) times the sum over the bonds of 1 / sqrt(distance-sum product). */
    public double getBalabanIndex() {
        double sum = 0;
        for (IBond b : mol.bonds()) {
            sum += 1 / Math.sqrt((double) distanceSum(mol.indexOf(b.getBegin())) * distanceSum(mol.indexOf(b.getEnd())));
        }
        return mol.getBondCount() == 0 ? 0 : mol.getBondCount() / (getCyclomaticNumber() + 1.0) * sum;
    }

    private int distanceSum(int atom) {
        int sum = 0;
        for (int d : dist[atom]) {
            sum += Math.max(d, 0);
        }
        return sum;
    }

    /** Sum over the bonds of the product of the numbers of atoms nearer to either end. */
    public int getSzegedIndex() {
        int sum = 0;
        for (IBond b : mol.bonds()) {
            int u = mol.indexOf(b.getBegin());
            int v = mol.indexOf(b.getEnd());
            int nu = 0;
            int nv = 0;
            for (int w = 0; w < dist.length; w++) {
                if (dist[w][u] >= 0) {
                    nu += dist[w][u] < dist[w][v] ? 1 : 0;
                    nv += dist[w][v] < dist[w][u] ? 1 : 0;
                }
            }
            sum += nu * nv;
        }
        return sum;
    }
}
