/*
 * Configures a logD calculation plugin from request parameters and turns its output into one logD
 * value plus a pH-versus-logD chart. getPluginInstance builds and configures the plugin first, and
 * the framework then runs it inside a SimplePluginCalculator. getResult reads the finished plugin
 * through getCalculatorPlugin, which rethrows any error recorded during the run. The pH bounds and
 * step set here shape the arrays that getResult charts.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.ChartData;
import beldetia.jchem.ws2common.calculator.dto.LogDCalculatorParams;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.LogPMethod;
import beldetia.marvin.calculations.logDPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.google.common.base.Preconditions;

public class LogDCalculator extends LogCalculatorBase<logDPlugin, LogDCalculatorParams> {

    public LogDCalculator() {
        super(LogDCalculatorParams.class);
    }

    @Override
    protected AdvancedFieldResult getResult(SimplePluginCalculator<logDPlugin> calculator, LogDCalculatorParams params, Molecule originalMolecule) throws PluginException {
        logDPlugin plugin = calculator.getCalculatorPlugin();
        AdvancedFieldResult result = new AdvancedFieldResult();
        result.put("logD", plugin.getlogD(), FieldType.DOUBLE);
        // chart
        ChartData logDChart = new ChartData("logD", "pH", "logD");
        double[] logDs = plugin.getlogDs();
        double[] pHs = plugin.getpHs();
        // The chart pairs the two arrays by index, so their lengths must match; a mismatch throws
        // IllegalStateException instead of an out-of-bounds read.
        Preconditions.checkState(logDs.length == pHs.length);
        for (int i=0;i<logDs.length;i++) {
            logDChart.addDataPoint(round(pHs[i]), round(logDs[i]));
        }
        result.put("chartData", logDChart, FieldType.CHART);
        return result;
    }

    @Override
    protected logDPlugin getPluginInstance(LogDCalculatorParams params) throws PluginException {
        logDPlugin plugin = new logDPlugin();
        // KLOP, PHYS, VG and WEIGHTED are passed as raw integer codes, while BELDETIA and
        // CONSENSUS use LogPMethod constants. Any enum value without a case here ends in
        // IllegalStateException instead of leaving the plugin on its own default method.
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
                // Only the weighted method takes weights, passed in the order VG, KLOP, PHYS with
                // a fixed 0 as the fourth argument.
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
        // Lower bound, upper bound and step define the pH grid behind the getpHs and getlogDs
        // arrays read in getResult.
        plugin.setpHLower(params.getpHLower());
        plugin.setpHUpper(params.getpHUpper());
        plugin.setpHStep(params.getpHStep());
        plugin.setCloridIonConcentration(params.getClConcentration());
        plugin.setNaKIonConcentration(params.getNakConcentration());
        plugin.setConsiderTautomerization(params.isConsiderTautomerization());
        return plugin;
    }

}
