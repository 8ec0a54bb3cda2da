/* Stand-in for the chemistry toolkit's geometry plugin: CDK 3D models, volume and a simple force field (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.forcefield.mmff.Mmff;
import org.openscience.cdk.geometry.volume.VABCVolume;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

import beldetia.calculations.ProjectedSurfaceArea;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * Energies, van der Waals volume (CDK's VABC) and projections of a 3D structure. The structure is
 * the input's own 3D coordinates, or the lowest-energy conformer ({@link ConformerPlugin}) when
 * setCalculateForLEConformer says "always" or ("if2D") the input is not 3D; with "never" and no 3D
 * input, CDK's 3D model. Parameters: "energyunit" (kcal/mol, kj/mol), "radiusscalefactor" (of the
 * van der Waals radii in the projections).
 */
public class GeometryPlugin extends CalculatorPlugin {

    private static final double KJ_PER_KCAL = 4.184;

    private boolean mmff94Optimization;
    private boolean optimizeProjection;
    private String leConformer = "if2D";
    private int optimization = 1;
    private double dreidingEnergy;
    private double mmff94Energy;
    private double volume;
    private double minArea, maxArea, minRadius, maxRadius, minZ, maxZ;

    /** Whether the lowest-energy conformer is chosen by the energy with the MMFF94 charge term. */
    public void setMMFF94Optimization(boolean b) {
        this.mmff94Optimization = b;
    }

    /** Scans 1000 projection directions instead of 100. */
    public void setOptimizeProjection(boolean b) {
        this.optimizeProjection = b;
    }

    public void setCalculateForLEConformer(String s) {
        this.leConformer = s;
    }

    /** 0 to 3: the conformer search tries 5, 10, 15 or 20 conformers. */
    public void setOptimization(int level) {
        this.optimization = level;
    }

    @Override
    public boolean run() throws PluginException {
        boolean is3D = molecule.getDim() == 3;
        IAtomContainer c;
        if ("always".equalsIgnoreCase(leConformer) || !is3D && "if2D".equalsIgnoreCase(leConformer)) {
            ConformerPlugin conformers = new ConformerPlugin();
            conformers.setMaxNumberOfConformers(5 * (optimization + 1));
            conformers.setMMFF94(mmff94Optimization);
            conformers.setMolecule(molecule);
            conformers.run();
            c = ((Molecule[]) conformers.getResult("structures", 0))[0].getContainer();
        } else {
            c = is3D ? TopologyAnalyserPlugin.prepare(molecule.getContainer(), false) : ConformerPlugin.build3D(molecule.getContainer());
        }
        double unit = "kj/mol".equalsIgnoreCase(parameters.getProperty("energyunit")) ? KJ_PER_KCAL : 1;
        dreidingEnergy = energy(c, false) * unit;
        mmff94Energy = energy(c, true) * unit;
        try {
            volume = VABCVolume.calculate(c);
        } catch (CDKException e) {
            throw new PluginException("Volume calculation failed: " + e.getMessage(), e);
        }
        double scale = Double.parseDouble(parameters.getProperty("radiusscalefactor", "1.0"));
        List<ProjectedSurfaceArea.Projection> projections = ProjectedSurfaceArea.scan(c, scale, optimizeProjection ? 1000 : 100);
        minArea = minRadius = minZ = Double.MAX_VALUE;
        maxArea = maxRadius = maxZ = 0;
        for (ProjectedSurfaceArea.Projection p : projections) {
            minArea = Math.min(minArea, p.area);
            maxArea = Math.max(maxArea, p.area);
            minRadius = Math.min(minRadius, p.radius);
            maxRadius = Math.max(maxRadius, p.radius);
            minZ = Math.min(minZ, p.extent);
            maxZ = Math.max(maxZ, p.extent);
        }
        return true;
    }

    public static double vdwRadius(IAtom atom) {
        Double r = Elements.ofNumber(atom.getAtomicNumber() == null ? 0 : atom.getAtomicNumber()).vdwRadius();
        return r == null ? 2.0 : r;
    }

    private static double covalentRadius(IAtom atom) {
        Double r = Elements.ofNumber(atom.getAtomicNumber() == null ? 0 : atom.getAtomicNumber()).covalentRadius();
        return r == null ? 1.5 : r;
    }

    /**
     * A simple force-field sum, in kcal/mol, over the atoms with 3D coordinates: harmonic bond
     * stretching (700 kcal/mol/Å², ideal length the covalent radius sum less 0.18 Å per extra bond
     * order), harmonic angle bending (100 kcal/mol/rad², ideal angle 180°, 120° or 109.47° by the
     * central atom's extra bond orders, an aromatic bond counting one half) and a 12-6
     * Lennard-Jones term (0.1 kcal/mol deep at the van der Waals radius sum) between atoms three or
     * more bonds apart; with mmff also a Coulomb term between those atoms over CDK's MMFF94 partial
     * charges (left out when MMFF94 cannot type the structure).
     */
    public static double energy(IAtomContainer container, boolean mmff) {
        IAtomContainer c = container;
        boolean charges = false;
        if (mmff) {
            try {
                c = container.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
            Mmff mmff94 = new Mmff();
            charges = mmff94.assignAtomTypes(c) && mmff94.partialCharges(c);
        }
        double energy = 0;
        for (IBond b : c.bonds()) {
            Point3d p = b.getBegin().getPoint3d();
            Point3d q = b.getEnd().getPoint3d();
            if (p != null && q != null) {
                double order = b.isAromatic() ? 1.5 : b.getOrder().numeric();
                double r0 = covalentRadius(b.getBegin()) + covalentRadius(b.getEnd()) - 0.18 * (order - 1);
                energy += 0.5 * 700 * Math.pow(p.distance(q) - r0, 2);
            }
        }
        for (IAtom centre : c.atoms()) {
            List<IAtom> nbs = c.getConnectedAtomsList(centre);
            double multiple = 0;
            for (IBond b : c.getConnectedBondsList(centre)) {
                multiple += b.isAromatic() ? 0.5 : b.getOrder().numeric() - 1;
            }
            double theta0 = Math.toRadians(multiple >= 2 ? 180 : multiple >= 1 ? 120 : 109.47);
            for (int i = 0; i < nbs.size(); i++) {
                for (int j = i + 1; j < nbs.size(); j++) {
                    Point3d a = nbs.get(i).getPoint3d();
                    Point3d o = centre.getPoint3d();
                    Point3d b = nbs.get(j).getPoint3d();
                    if (a != null && o != null && b != null) {
                        Vector3d u = new Vector3d(a);
                        u.sub(o);
                        Vector3d v = new Vector3d(b);
                        v.sub(o);
                        energy += 0.5 * 100 * Math.pow(u.angle(v) - theta0, 2);
                    }
                }
            }
        }
        int[][] dist = TopologyAnalyserPlugin.distances(c);
        for (int i = 0; i < c.getAtomCount(); i++) {
            for (int j = i + 1; j < c.getAtomCount(); j++) {
                Point3d p = c.getAtom(i).getPoint3d();
                Point3d q = c.getAtom(j).getPoint3d();
                if (dist[i][j] >= 3 && p != null && q != null) {
                    double r = p.distance(q);
                    double s = Math.pow((vdwRadius(c.getAtom(i)) + vdwRadius(c.getAtom(j))) / r, 6);
                    energy += 0.1 * (s * s - 2 * s);
                    if (charges) {
                        energy += 332.0716 * c.getAtom(i).getCharge() * c.getAtom(j).getCharge() / r;
                    }
                }
            }
        }
        return energy;
    }

    public double getDreidingEnergy() {
        return dreidingEnergy;
    }

    public double getMMFF94Energy() {
        return mmff94Energy;
    }

    public double getVolume() {
        return volume;
    }

    public double getMinimalProjectionArea() {
        return minArea;
    }

    public double getMaximalProjectionArea() {
        return maxArea;
    }

    /** Radius of the projection: the largest distance of its outline from the projected centre. */
    public double getMinimalProjectionRadius() {
        return minRadius;
    }

    public double getMaximalProjectionRadius() {
        return maxRadius;
    }

    /** Extent of the structure along a projection direction, smallest and largest. */
    public double getMinZ() {
        return minZ;
    }

    public double getMaxZ() {
        return maxZ;
    }
}
