/*
 * Wraps a calculator plugin behind the AdvancedCalculator interface and holds run failures back
 * until the plugin is read. The calling order is checkMolecule, setMolecule and run, then
 * getCalculatorPlugin. run stores a false return or any thrown exception as a PluginException, and
 * getCalculatorPlugin throws it. The calculators' getResult methods therefore see either a
 * successfully run plugin or the stored error.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.calculators.AdvancedCalculator;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * Resolve some verbose method calls
 */
public class SimplePluginCalculator<P extends CalculatorPlugin> implements AdvancedCalculator {
    /**
     * When true, checkMolecule swallows plugin check exceptions. run stores its errors regardless
     * of this flag.
     */
    private final boolean ignoreCheckAndRunErrors;
    private P calculatorPlugin;
    /**
     * Set only by run and never cleared, so after one failed run every later getCalculatorPlugin
     * call throws, even after setCalculatorPlugin.
     */
    private PluginException error;
    private Molecule mol;

    public SimplePluginCalculator(P calculatorPlugin) {
        this(calculatorPlugin, false);
    }
    
    public SimplePluginCalculator(P calculatorPlugin, boolean ignoreCheckAndRunErrors) {
        this.calculatorPlugin = calculatorPlugin;
        this.ignoreCheckAndRunErrors = ignoreCheckAndRunErrors;
    }

    @Override
    public void checkMolecule(Molecule mol) throws Exception {
        try {
            this.calculatorPlugin.checkMolecule(mol);
        } catch (Exception e) {
            if (!ignoreCheckAndRunErrors)
                throw e;
        }
    }

    @Override
    public void setMolecule(Molecule mol) throws Exception {
        // The molecule is stored before the plugin call, so getMolecule returns it even if
        // setMolecule on the plugin throws.
        this.mol = mol;
        this.calculatorPlugin.setMolecule(mol);
    }

    @Override
    public void run() {
        try {
            // A false return carries the plugin's own error message, while a thrown exception is
            // kept as the cause.
            if (!this.calculatorPlugin.run()) {
                error = new PluginException(getErrorMessage());
            }
        } catch(Exception e) { 
                error = new PluginException(e.getMessage(),e);
        }
    }

    @Override
    public String getResultMessage() {
        return calculatorPlugin.getResultMessage();
    }

    @Override
    public String getWarningMessage() {
        return calculatorPlugin.getWarningMessage();
    }

    @Override
    public String getErrorMessage() {
        return calculatorPlugin.getErrorMessage();
    }

    /**
     * Allow users to access the underlying specific calculator after {@link SimplePluginCalculator#run()} 
     * - throw the eventual error from run() if occurred. 
     * @return The calculator
     * @throws PluginException if an error occurred during the {@link SimplePluginCalculator#run()}
     */
    public P getCalculatorPlugin() throws PluginException {
        if (error != null)
            throw error;
        return calculatorPlugin;
    }

    public void setCalculatorPlugin(P calculatorPlugin) {
        this.calculatorPlugin = calculatorPlugin;
    }

    @Override
    public Molecule getMolecule() {
        return this.mol;
    }

}
