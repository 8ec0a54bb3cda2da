/* Stand-in for the chemistry toolkit's projected surface area calculation (see README, "Stand-ins"). */
package beldetia.calculations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

import beldetia.marvin.calculations.ConformerPlugin;
import beldetia.marvin.calculations.GeometryPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MTextBox;

/**
 * Projections of the van der Waals spheres of a 3D structure (CDK's 3D model when the molecule has
 * no 3D coordinates) onto planes. The result molecule is turned so that it is seen along the
 * direction of its smallest projection, in a document with a text box giving that area.
 */
public class ProjectedSurfaceArea {

    private static final double GRID = 0.1;

    private Molecule mol;
    private Molecule result;

    /** Area (Å²) and radius (Å) of one projection, and the extent (Å) along its direction. */
    public static class Projection {
        public final Vector3d direction;
        public final double area;
        public final double radius;
        public final double extent;

        Projection(Vector3d direction, double area, double radius, double extent) {
            this.direction = direction;
            this.area = area;
            this.radius = radius;
            this.extent = extent;
        }
    }

    public void setMolecule(Molecule mol) {
        this.mol = mol;
    }

    public void run() throws PluginException {
        IAtomContainer c;
        try {
            c = mol.getDim() == 3 ? mol.getContainer().clone() : ConformerPlugin.build3D(mol.getContainer());
        } catch (CloneNotSupportedException e) {
            throw new PluginException(e.getMessage(), e);
        }
        Projection smallest = null;
        for (Projection p : scan(c, 1.0, 200)) {
            smallest = smallest == null || p.area < smallest.area ? p : smallest;
        }
        Vector3d[] axes = axes(smallest.direction);
        for (IAtom atom : c.atoms()) {
            Point3d p = atom.getPoint3d();
            if (p != null) {
                Vector3d v = new Vector3d(p);
                atom.setPoint3d(new Point3d(v.dot(axes[0]), v.dot(axes[1]), v.dot(axes[2])));
            }
        }
        result = new Molecule(c);
        new MDocument(result).addObject(new MTextBox(String.format(Locale.ROOT, "Minimal projection area: %.2f Å²", smallest.area)));
    }

    public Molecule getMoleculeWithCirclesAndVectors() {
        return result;
    }

    /**
     * The projections along n directions spread evenly over a half sphere (a projection and its
     * opposite are the same), with the van der Waals radii scaled by radiusScale. Atoms without 3D
     * coordinates are left out.
     */
    public static List<Projection> scan(IAtomContainer c, double radiusScale, int n) {
        List<Point3d> points = new ArrayList<>();
        List<Double> radii = new ArrayList<>();
        for (IAtom atom : c.atoms()) {
            if (atom.getPoint3d() != null) {
                points.add(atom.getPoint3d());
                radii.add(GeometryPlugin.vdwRadius(atom) * radiusScale);
            }
        }
        List<Projection> projections = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            double z = 1 - (i + 0.5) / n;
            double r = Math.sqrt(1 - z * z);
            double phi = i * Math.PI * (3 - Math.sqrt(5));
            projections.add(project(points, radii, new Vector3d(r * Math.cos(phi), r * Math.sin(phi), z)));
        }
        return projections;
    }

    /** Two unit vectors perpendicular to d and to each other, then d. */
    private static Vector3d[] axes(Vector3d d) {
        Vector3d u = new Vector3d();
        u.cross(d, Math.abs(d.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0));
        u.normalize();
        Vector3d v = new Vector3d();
        v.cross(d, u);
        return new Vector3d[] {u, v, d};
    }

    /** The union of the projected circles is measured on a square grid. */
    private static Projection project(List<Point3d> points, List<Double> radii, Vector3d d) {
        Vector3d[] axes = axes(d);
        int n = points.size();
        double[] x = new double[n];
        double[] y = new double[n];
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE, cx = 0, cy = 0;
        for (int i = 0; i < n; i++) {
            Vector3d p = new Vector3d(points.get(i));
            double r = radii.get(i);
            x[i] = p.dot(axes[0]);
            y[i] = p.dot(axes[1]);
            double z = p.dot(d);
            minX = Math.min(minX, x[i] - r);
            maxX = Math.max(maxX, x[i] + r);
            minY = Math.min(minY, y[i] - r);
            maxY = Math.max(maxY, y[i] + r);
            minZ = Math.min(minZ, z - r);
            maxZ = Math.max(maxZ, z + r);
            cx += x[i] / n;
            cy += y[i] / n;
        }
        int w = (int) Math.ceil((maxX - minX) / GRID);
        int h = (int) Math.ceil((maxY - minY) / GRID);
        boolean[][] covered = new boolean[w + 1][h + 1];
        int cells = 0;
        double radius = 0;
        for (int i = 0; i < n; i++) {
            double r = radii.get(i);
            radius = Math.max(radius, Math.hypot(x[i] - cx, y[i] - cy) + r);
            for (int gx = (int) ((x[i] - r - minX) / GRID); gx <= Math.min(w, (x[i] + r - minX) / GRID); gx++) {
                for (int gy = (int) ((y[i] - r - minY) / GRID); gy <= Math.min(h, (y[i] + r - minY) / GRID); gy++) {
                    double px = minX + (gx + 0.5) * GRID - x[i];
                    double py = minY + (gy + 0.5) * GRID - y[i];
                    if (!covered[gx][gy] && px * px + py * py <= r * r) {
                        covered[gx][gy] = true;
                        cells++;
                    }
                }
            }
        }
        return new Projection(d, cells * GRID * GRID, radius, maxZ - minZ);
    }
}
