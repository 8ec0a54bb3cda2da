/* Stand-in for the chemistry toolkit's MolPrinter: drawing size from 2D coordinates (see README, "Stand-ins"). */
package beldetia.marvin;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

import beldetia.struc.Molecule;

/**
 * Measures how large a molecule is drawn. The unit is the median bond length, the scale is pixels
 * per unit, and the drawing keeps half a unit of margin on each side.
 */
public class MolPrinter {

    private final Molecule molecule;
    private double scale = 1;

    public MolPrinter(Molecule molecule) {
        this.molecule = molecule;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * The drawing of all molecules at the current scale.
     */
    public Rectangle getBoundingRectangle(Molecule[] molecules) {
        double[] extent = extent(molecules);
        return new Rectangle(0, 0, (int) Math.ceil(extent[0] * scale), (int) Math.ceil(extent[1] * scale));
    }

    /**
     * The largest scale at which this molecule fits the size.
     */
    public double maxScale(Dimension size) {
        double[] extent = extent(new Molecule[] {molecule});
        return Math.min(size.width / extent[0], size.height / extent[1]);
    }

    /**
     * Width and height in bond lengths, margin included.
     */
    private static double[] extent(Molecule[] molecules) {
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double unit = 0;
        for (Molecule m : molecules) {
            IAtomContainer c = m.getContainer();
            for (IAtom a : c.atoms()) {
                double x = a.getPoint2d() != null ? a.getPoint2d().x : a.getPoint3d() != null ? a.getPoint3d().x : Double.NaN;
                double y = a.getPoint2d() != null ? a.getPoint2d().y : a.getPoint3d() != null ? a.getPoint3d().y : Double.NaN;
                if (!Double.isNaN(x)) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
            if (unit == 0 && c.getBondCount() > 0 && m.getDim() == 2) {
                unit = GeometryUtil.getBondLengthMedian(c);
            }
        }
        unit = unit > 0 ? unit : 1.5;
        return minX > maxX ? new double[] {1, 1}
                : new double[] {(maxX - minX) / unit + 1, (maxY - minY) / unit + 1};
    }
}
