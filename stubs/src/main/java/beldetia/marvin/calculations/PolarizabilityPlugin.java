/* Stand-in for the chemistry toolkit's polarizability plugin: CDK's atomic polarizabilities (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.util.Arrays;

import javax.vecmath.Point3d;

import org.openscience.cdk.charges.Polarizability;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

import Jama.Matrix;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;

/**
 * Mean molecular polarizability (Å³) by CDK's Kang-Jhon atomic increments. With geom3D, principal
 * components from the 3D structure (the input's, else CDK's 3D model): the eigenvalues g of the
 * polarizability-weighted gyration tensor, as 3 * mean * (g + 1 Å²) / (sum of g + 3 Å²), so that
 * their mean is the mean polarizability and an elongated molecule is more polarizable along its
 * long axis. Ascending order.
 */
public class PolarizabilityPlugin extends CalculatorPlugin {

    private boolean geom3D;
    private double mean;
    private double[] components;

    public void setGeom3D(boolean b) {
        this.geom3D = b;
    }

    public void setpH(double pH) {
        // no ionisation model: the structure is taken as given
    }

    @Override
    public boolean run() throws PluginException {
        Polarizability polarizability = new Polarizability();
        mean = polarizability.calculateKJMeanMolecularPolarizability(TopologyAnalyserPlugin.prepare(molecule.getContainer(), false));
        if (geom3D) {
            IAtomContainer c = molecule.getDim() == 3 ? TopologyAnalyserPlugin.prepare(molecule.getContainer(), false)
                    : ConformerPlugin.build3D(molecule.getContainer());
            double[] centre = new double[3];
            double total = 0;
            double[] weights = new double[c.getAtomCount()];
            for (int i = 0; i < weights.length; i++) {
                Point3d p = c.getAtom(i).getPoint3d();
                weights[i] = p == null ? 0 : polarizability.getPolarizabilitiyFactorForAtom(c, c.getAtom(i));
                total += weights[i];
                for (int k = 0; k < 3; k++) {
                    centre[k] += p == null ? 0 : weights[i] * coordinate(p, k);
                }
            }
            Matrix gyration = new Matrix(3, 3);
            for (int i = 0; i < weights.length; i++) {
                IAtom atom = c.getAtom(i);
                for (int k = 0; k < 3 && weights[i] > 0; k++) {
                    for (int l = 0; l < 3; l++) {
                        double dk = coordinate(atom.getPoint3d(), k) - centre[k] / total;
                        double dl = coordinate(atom.getPoint3d(), l) - centre[l] / total;
                        gyration.set(k, l, gyration.get(k, l) + weights[i] * dk * dl / total);
                    }
                }
            }
            double[] g = gyration.eig().getRealEigenvalues();
            Arrays.sort(g);
            double sum = g[0] + g[1] + g[2];
            components = new double[3];
            for (int k = 0; k < 3; k++) {
                components[k] = 3 * mean * (g[k] + 1) / (sum + 3);
            }
        }
        return true;
    }

    private static double coordinate(Point3d p, int k) {
        return k == 0 ? p.x : k == 1 ? p.y : p.z;
    }

    public double getMolPolarizability() {
        return mean;
    }

    public double[] getPrincipalPolarizabilityComponents() {
        return components;
    }
}
