/*
 * Configures a logP calculation plugin and collects the non-ionic logP, the logD value at the
 * isoelectric point and a result molecule for later processing. getPluginInstance sets the
 * requested output types and the chosen logP method. Once the framework has run the plugin,
 * getResult reads the values back. getCalculatorPlugin rethrows any error recorded during the run,
 * so no partial result is built.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.LogPCalculatorParams;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.LogPMethod;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class LogPCalculator extends LogCalculatorBase<logPPlugin, LogPCalculatorParams> {

    public LogPCalculator() {
        super(LogPCalculatorParams.class);
    }

    @Override
    protected AdvancedFieldResult getResult(SimplePluginCalculator<logPPlugin> calculator, LogPCalculatorParams params, Molecule originalMolecule) throws PluginException {
        logPPlugin plugin = calculator.getCalculatorPlugin();
        AdvancedFieldResult result = new AdvancedFieldResult();
        result.put("logpnonionic", plugin.getlogPNonionic(), FieldType.DOUBLE);
        result.put("logdpi", plugin.getlogDpI(), FieldType.DOUBLE);
        // The result molecule goes into post-processing data under the key "result" instead of
        // being stored as a typed field.
        result.addPostProcessData("result", plugin.getResultMolecule(), false);
        return result;
    }

    @Override
    protected logPPlugin getPluginInstance(LogPCalculatorParams params) throws PluginException {
        logPPlugin plugin = new logPPlugin();
        // The comma-separated user types name the outputs requested from the plugin. Increments
        // are appended only on request, so showIncrements true yields
        // "logPNonionic,logDpI,increments".
        String userTypes = "logPNonionic,logDpI";
        if (params.isShowIncrements()) {
            userTypes +=",increments";
        }
        plugin.setUserTypes(userTypes);
        // Same method mapping as the logD calculator, and any unhandled enum value throws
        // IllegalStateException.
        switch (params.getMethod()) {
            case KLOP:
                plugin.setlogPMethod(2);
                break;
            case PHYS:
                plugin.setlogPMethod(3);
                break;
            case VG:
                plugin.setlogPMethod(1);
                break;
            case WEIGHTED:
                plugin.setlogPMethod(5);
                plugin.setWeightOfMethods(params.getWeightVG(), params.getWeightKLOP(), params.getWeightPHYS(), 0);
                break;
            case BELDETIA:
                plugin.setlogPMethod(LogPMethod.BELDETIA);
                break;
            case CONSENSUS:
                plugin.setlogPMethod(LogPMethod.CONSENSUS);
                break;
            default:
                throw new IllegalStateException("Unhandled enum value: " + params.getMethod());
        }
        plugin.setCloridIonConcentration(params.getClConcentration());
        plugin.setNaKIonConcentration(params.getNakConcentration());
        plugin.setConsiderTautomerization(params.isConsiderTautomerization());
        return plugin;
    }

}
