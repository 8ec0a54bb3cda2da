/*
 * Configures a ChargePlugin from ChargeParams and turns its output into a result that holds only
 * the charged molecule. The parameter class is handed to the superclass, which builds the plugin
 * through getPluginInstance and reads it through getResult.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.ChargeParams;
import beldetia.marvin.calculations.ChargePlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

public class ChargeCalculator extends SimplePluginFieldCalculator<ChargePlugin, ChargeParams> {


    public ChargeCalculator() {
        super(ChargeParams.class);
    }

    @Override
    protected AdvancedFieldResult getResult(SimplePluginCalculator<ChargePlugin> calculator, ChargeParams params, Molecule originalMolecule) throws PluginException {
        ChargePlugin plugin = calculator.getCalculatorPlugin();
        AdvancedFieldResult result = new AdvancedFieldResult();
        // Only the plugin's result molecule is used, and params and originalMolecule are ignored;
        // a clone of it is stored rather than the object the plugin returned.
        Molecule mol = plugin.getResultMolecule().clone();
        result.addPostProcessData("result", mol, false);
        return result;
    }

    @Override
    protected ChargePlugin getPluginInstance(ChargeParams params) throws PluginException {
        ChargePlugin plugin = new ChargePlugin();
        plugin.setDoublePrecision(2);
        // Outside microspecies mode no pH is set, so the plugin keeps its own setting.
        if(params.isTakeMicrospecies()) {
            plugin.setpH(params.getpH());
        }
        plugin.setTakeResonantStructures(params.isTakeResonantStructures());

        Properties properties = new Properties();
        properties.setProperty("implh", Boolean.toString(params.isImplicitHydrogens()));
        // The enum's toString is lowercased to form the plugin's type property.
        properties.setProperty("type", params.getType().toString().toLowerCase());
        plugin.setParameters(properties);

        return plugin;
    }
}
