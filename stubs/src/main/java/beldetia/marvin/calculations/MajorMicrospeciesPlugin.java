/* Stand-in for the chemistry toolkit's major microspecies plugin: the pKa stand-in's groups (de)protonated at the pH (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * The molecule with each ionisable group in its major state at the pH, optionally starting from
 * its major tautomer.
 */
public class MajorMicrospeciesPlugin extends CalculatorPlugin {

    private double pH = 7.4;
    private boolean takeMajorTautomer;
    private Molecule result;

    @Override
    public boolean run() throws PluginException {
        Molecule start = molecule;
        if (takeMajorTautomer) {
            TautomerizationPlugin tautomers = new TautomerizationPlugin();
            tautomers.setTakeMajorTautomer(true);
            tautomers.setMolecule(molecule);
            tautomers.run();
            start = tautomers.getStructure(0);
        }
        pKaPlugin pKa = new pKaPlugin();
        pKa.setMolecule(start);
        pKa.run();
        result = new Molecule(pKa.getMajorMicrospecies(pH));
        return true;
    }

    @Override
    public Molecule getResultMolecule() {
        return result;
    }

    public void setpH(double pH) {
        this.pH = pH;
    }

    public void setTakeMajorTatomericForm(boolean b) {
        takeMajorTautomer = b;
    }
}
