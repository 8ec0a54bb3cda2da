/* Stand-in for the chemistry toolkit's logD plugin: the logP stand-in on the neutral form, lowered by the pKa stand-in's ionisation (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.util.Arrays;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * logD = logP of the neutral form ({@link logPPlugin}, with the method settings) + log10 of its
 * share at the pH (see {@link pKaPlugin#getLogNeutralShare(double)}). The single logD is the one
 * at pH 7.4.
 */
public class logDPlugin extends CalculatorPlugin {

    private static final double PH = 7.4;

    private final pKaPlugin pKa = new pKaPlugin();
    private final logPPlugin neutralLogP = new logPPlugin();

    @Override
    public boolean run() throws PluginException {
        pKa.setMolecule(molecule);
        pKa.run();
        neutralLogP.setMolecule(new Molecule(pKa.getNeutralForm()));
        return neutralLogP.run();
    }

    /** logP of the neutral form. */
    public double getlogP() {
        return neutralLogP.getlogPNonionic();
    }

    public double getlogD(double pH) {
        return getlogP() + pKa.getLogNeutralShare(pH);
    }

    public double getlogD() {
        return getlogD(PH);
    }

    public double[] getlogDs() {
        return Arrays.stream(getpHs()).map(this::getlogD).toArray();
    }

    public double[] getpHs() {
        return pKa.getpHs();
    }

    public void setpHLower(double d) {
        pKa.setpHLower(d);
    }

    public void setpHUpper(double d) {
        pKa.setpHUpper(d);
    }

    public void setpHStep(double d) {
        pKa.setpHStep(d);
    }

    public void setlogPMethod(int method) {
        neutralLogP.setlogPMethod(method);
    }

    public void setlogPMethod(LogPMethod method) {
        neutralLogP.setlogPMethod(method);
    }

    public void setWeightOfMethods(double wVG, double wKLOP, double wPHYS, double wUser) {
        neutralLogP.setWeightOfMethods(wVG, wKLOP, wPHYS, wUser);
    }

    public void setCloridIonConcentration(double c) {
        neutralLogP.setCloridIonConcentration(c);
    }

    public void setNaKIonConcentration(double c) {
        neutralLogP.setNaKIonConcentration(c);
    }

    public void setConsiderTautomerization(boolean b) {
        neutralLogP.setConsiderTautomerization(b);
    }
}
