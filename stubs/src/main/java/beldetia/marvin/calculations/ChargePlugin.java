/* Stand-in for the chemistry toolkit's partial charge plugin: CDK's Gasteiger charges (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.util.Locale;

import org.openscience.cdk.charges.GasteigerMarsiliPartialCharges;
import org.openscience.cdk.charges.GasteigerPEPEPartialCharges;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * Gasteiger partial charges: parameter "type" sigma (Gasteiger-Marsili), pi (Gasteiger PEPE, over
 * resonance structures) or else their sum. With "implh" true the charges of the hydrogens are
 * added to their heavy atom and the result molecule keeps its hydrogens implicit; otherwise the
 * result molecule has explicit hydrogens with their own charges. Each atom of the result molecule
 * carries its charge as CDK partial charge and as extra label.
 */
public class ChargePlugin extends CalculatorPlugin {

    private IAtomContainer charged;

    public void setpH(double pH) {
        // no ionisation model: the structure is taken as given
    }

    public void setTakeResonantStructures(boolean b) {
        // CDK's pi charges always take the resonance structures
    }

    @Override
    public boolean run() throws PluginException {
        String type = parameters.getProperty("type", "total");
        IAtomContainer c = TopologyAnalyserPlugin.prepare(molecule.getContainer(), true);
        double[] charges = new double[c.getAtomCount()];
        try {
            if (!"pi".equals(type)) {
                IAtomContainer sigma = c.clone();
                new GasteigerMarsiliPartialCharges().calculateCharges(sigma);
                add(charges, sigma);
            }
            if (!"sigma".equals(type)) {
                IAtomContainer pi = c.clone();
                new GasteigerPEPEPartialCharges().calculateCharges(pi);
                add(charges, pi);
            }
        } catch (CDKException | CloneNotSupportedException e) {
            throw new PluginException("Partial charge calculation failed: " + e.getMessage(), e);
        }
        boolean implicitHydrogens = Boolean.parseBoolean(parameters.getProperty("implh", "false"));
        int heavy = molecule.getAtomCount();
        for (int i = 0; i < c.getAtomCount(); i++) {
            IAtom atom = c.getAtom(i);
            if (implicitHydrogens && i >= heavy) {
                charges[c.indexOf(c.getConnectedAtomsList(atom).get(0))] += charges[i];
            }
        }
        for (int i = 0; i < c.getAtomCount(); i++) {
            c.getAtom(i).setCharge(charges[i]);
        }
        if (implicitHydrogens) {
            for (int i = c.getAtomCount() - 1; i >= heavy; i--) {
                IAtom hydrogen = c.getAtom(i);
                IAtom owner = c.getConnectedAtomsList(hydrogen).get(0);
                owner.setImplicitHydrogenCount(owner.getImplicitHydrogenCount() + 1);
                c.removeAtom(hydrogen);
            }
        }
        charged = c;
        return true;
    }

    private static void add(double[] charges, IAtomContainer c) {
        for (int i = 0; i < charges.length; i++) {
            charges[i] += c.getAtom(i).getCharge();
        }
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        Molecule result;
        try {
            result = new Molecule(charged.clone());
        } catch (CloneNotSupportedException e) {
            throw new PluginException(e.getMessage(), e);
        }
        for (int i = 0; i < result.getAtomCount(); i++) {
            result.getAtom(i).setExtraLabel(String.format(Locale.ROOT, "%." + doublePrecision + "f", result.getContainer().getAtom(i).getCharge()));
        }
        return result;
    }
}
