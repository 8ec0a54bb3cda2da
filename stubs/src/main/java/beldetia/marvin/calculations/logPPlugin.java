/* Stand-in for the chemistry toolkit's logP plugin: CDK's logP descriptors (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.lang.reflect.Field;
import java.util.Locale;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.IMolecularDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.ALOGPDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.JPlogPDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.MannholdLogPDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;
import org.openscience.cdk.qsar.result.DoubleArrayResult;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.qsar.result.IDescriptorResult;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * logP of the structure as given. Methods: 1 (VG) CDK's ALogP (Ghose-Crippen), 2 (KLOP) Mannhold's
 * logP, 3 (PHYS) JPlogP, {@link LogPMethod#BELDETIA} XLogP, {@link LogPMethod#CONSENSUS} the mean of
 * XLogP, ALogP and JPlogP, 5 (weighted) the weighted mean of methods 1 to 3. With no ionisation
 * model, logD at the isoelectric point is the logP of the structure as given, and the ion
 * concentrations and tautomerization settings change nothing. User type "increments" labels the
 * atoms of the result molecule with their ALogP increments (hydrogen increments added to their
 * heavy atom).
 */
public class logPPlugin extends CalculatorPlugin {

    private static final int BELDETIA = 0;
    private static final int CONSENSUS = 4;
    private static final int WEIGHTED = 5;

    private int method = BELDETIA;
    private double[] weights = {1, 1, 1};
    private boolean increments;
    private double logP;
    private double[] atomIncrements;

    public void setlogPMethod(int method) {
        this.method = method;
    }

    public void setlogPMethod(LogPMethod method) {
        this.method = method == LogPMethod.CONSENSUS ? CONSENSUS : BELDETIA;
    }

    /**
     * Weights of methods 1 to 3 in the weighted mean; there is no user-trained method.
     */
    public void setWeightOfMethods(double wVG, double wKLOP, double wPHYS, double wUser) {
        this.weights = new double[] {wVG, wKLOP, wPHYS};
    }

    public void setUserTypes(String types) {
        this.increments = types.contains("increments");
    }

    public void setCloridIonConcentration(double c) {
        // no ionisation model: ion pairs are not considered
    }

    public void setNaKIonConcentration(double c) {
        // no ionisation model: ion pairs are not considered
    }

    public void setConsiderTautomerization(boolean b) {
        // the structure is taken as given
    }

    @Override
    public boolean run() throws PluginException {
        IAtomContainer c = TopologyAnalyserPlugin.prepare(molecule.getContainer(), true);
        switch (method) {
            case 1:
            case 2:
            case 3:
                logP = methodValue(c, method);
                break;
            case BELDETIA:
                logP = value(new XLogPDescriptor(), c);
                break;
            case CONSENSUS:
                logP = (value(new XLogPDescriptor(), c) + methodValue(c, 1) + methodValue(c, 3)) / 3;
                break;
            case WEIGHTED:
                double sum = 0;
                for (int i = 0; i < 3; i++) {
                    sum += weights[i] * methodValue(c, i + 1);
                }
                logP = sum / (weights[0] + weights[1] + weights[2]);
                break;
            default:
                throw new PluginException("Unknown logP method: " + method);
        }
        if (increments) {
            atomIncrements = alogpIncrements(c, molecule.getAtomCount());
        }
        return true;
    }

    private static double methodValue(IAtomContainer c, int method) throws PluginException {
        switch (method) {
            case 1:
                return value(alogp(), c);
            case 2:
                return value(new MannholdLogPDescriptor(), c);
            default:
                return value(new JPlogPDescriptor(), c);
        }
    }

    private static ALOGPDescriptor alogp() throws PluginException {
        try {
            return new ALOGPDescriptor();
        } catch (Exception e) {
            throw new PluginException("ALogP is not available: " + e.getMessage(), e);
        }
    }

    private static double value(IMolecularDescriptor descriptor, IAtomContainer c) throws PluginException {
        DescriptorValue value = descriptor.calculate(c);
        if (value.getException() != null) {
            throw new PluginException("logP calculation failed: " + value.getException().getMessage(), value.getException());
        }
        IDescriptorResult result = value.getValue();
        return result instanceof DoubleArrayResult ? ((DoubleArrayResult) result).get(0) : ((DoubleResult) result).doubleValue();
    }

    /**
     * The ALogP fragment value of each heavy atom plus those of its hydrogens. The prepared copy has
     * the input's atoms first, then the added hydrogens.
     */
    private static double[] alogpIncrements(IAtomContainer c, int atomCount) throws PluginException {
        ALOGPDescriptor descriptor = alogp();
        value(descriptor, c);
        double[] fragmentValues;
        try {
            Field field = ALOGPDescriptor.class.getDeclaredField("FRAGVAL");
            field.setAccessible(true);
            fragmentValues = (double[]) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new PluginException("ALogP increments are not available", e);
        }
        double[] result = new double[atomCount];
        for (int i = 0; i < c.getAtomCount(); i++) {
            IAtom atom = c.getAtom(i);
            int owner = i < atomCount || c.getConnectedAtomsCount(atom) == 0 ? i : c.indexOf(c.getConnectedAtomsList(atom).get(0));
            if (owner < atomCount) {
                result[owner] += fragmentValues[descriptor.alogpfrag[i]];
            }
        }
        return result;
    }

    public double getlogPNonionic() {
        return logP;
    }

    public double getlogDpI() {
        return logP;
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        Molecule result = super.getResultMolecule();
        if (atomIncrements != null) {
            for (int i = 0; i < atomIncrements.length; i++) {
                result.getAtom(i).setExtraLabel(String.format(Locale.ROOT, "%." + doublePrecision + "f", atomIncrements[i]));
            }
        }
        return result;
    }
}
