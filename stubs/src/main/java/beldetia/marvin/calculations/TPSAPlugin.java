/* Stand-in for the chemistry toolkit's polar surface area plugin: CDK's TPSA (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.descriptors.molecular.TPSADescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;

/**
 * Topological polar surface area (Ertl's fragment sum over N, O, S and P) of the structure as
 * given. Excluded elements are turned into carbon on a copy: a fragment value depends only on its
 * own atom's bonds and hydrogens, so the other atoms keep theirs.
 */
public class TPSAPlugin extends CalculatorPlugin {

    private boolean excludePhosphorus;
    private boolean excludeSulfur;
    private double area;

    public void setExcludePhosphorus(boolean b) {
        this.excludePhosphorus = b;
    }

    public void setExcludeSulfur(boolean b) {
        this.excludeSulfur = b;
    }

    public void setpH(double pH) {
        // no ionisation model: the structure is taken as given
    }

    @Override
    public boolean run() throws PluginException {
        IAtomContainer c = TopologyAnalyserPlugin.prepare(molecule.getContainer(), false);
        for (IAtom atom : c.atoms()) {
            if (excludePhosphorus && "P".equals(atom.getSymbol()) || excludeSulfur && "S".equals(atom.getSymbol())) {
                atom.setSymbol("C");
                atom.setAtomicNumber(6);
            }
        }
        TPSADescriptor descriptor = new TPSADescriptor();
        try {
            descriptor.setParameters(new Object[] {false});
        } catch (CDKException e) {
            throw new PluginException(e.getMessage(), e);
        }
        DescriptorValue value = descriptor.calculate(c);
        if (value.getException() != null) {
            throw new PluginException("Polar surface area calculation failed: " + value.getException().getMessage(), value.getException());
        }
        area = ((DoubleResult) value.getValue()).doubleValue();
        return true;
    }

    public double getSurfaceArea() {
        return area;
    }
}
