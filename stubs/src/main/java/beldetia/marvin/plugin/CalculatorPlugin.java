/* Stand-in for the chemistry toolkit's calculator plugin base (see README, "Stand-ins"). */
package beldetia.marvin.plugin;

import java.util.Properties;

import beldetia.struc.Molecule;

/**
 * A calculation over one molecule: check it, set it, run, then read the results.
 */
public abstract class CalculatorPlugin {

    protected Molecule molecule;
    protected Properties parameters = new Properties();
    protected int doublePrecision = 2;
    protected String resultMessage;
    protected String warningMessage;
    protected String errorMessage;

    /**
     * Refuses a missing or empty molecule and reactions.
     */
    public void checkMolecule(Molecule mol) throws PluginException {
        if (mol == null || mol.getAtomCount() == 0) {
            throw new PluginException("Empty molecule");
        }
        if (mol.isReaction()) {
            throw new PluginException("Reactions are not supported by " + getClass().getSimpleName());
        }
    }

    public void setMolecule(Molecule mol) throws PluginException {
        this.molecule = mol;
    }

    public abstract boolean run() throws PluginException;

    public String getResultMessage() {
        return resultMessage;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setParameters(Properties params) throws PluginException {
        this.parameters = params;
    }

    public void setDoublePrecision(int precision) {
        this.doublePrecision = precision;
    }

    public Molecule getResultMolecule() throws PluginException {
        return molecule.clone();
    }
}
