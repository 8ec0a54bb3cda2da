/*
 * Runs an IsoelectricPointPlugin with the configured pH step. It reports whether an isoelectric
 * point exists, its value, and a chart of charge against pH. The superclass builds the plugin
 * through getPluginInstance and calls getResult after the plugin has run.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.ChartData;
import beldetia.jchem.ws2common.calculator.dto.IsoelectricPointParams;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.IsoelectricPointPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class IsoelectricPointCalculator extends SimplePluginFieldCalculator<IsoelectricPointPlugin, IsoelectricPointParams> {

    public IsoelectricPointCalculator() {
        super(IsoelectricPointParams.class);
    }

    @Override
    protected AdvancedFieldResult getResult(SimplePluginCalculator<IsoelectricPointPlugin> calculator,
                                            IsoelectricPointParams params, Molecule originalMolecule) throws PluginException {
        IsoelectricPointPlugin plugin = calculator.getCalculatorPlugin();

        AdvancedFieldResult result = new AdvancedFieldResult();

        double isoelectricPoint = plugin.getpI();
        // A NaN pI is read as no isoelectric point; in that case only the false flag is stored,
        // with no value and no chart.
        boolean hasIsoelectricPoint = !Double.isNaN(isoelectricPoint);

        result.put("hasIsoelectricPoint", hasIsoelectricPoint, FieldType.BOOLEAN);
        if (hasIsoelectricPoint) {
            result.put("isoelectricPoint", isoelectricPoint, FieldType.DOUBLE);
            ChartData chart = new ChartData("charge", "pH", "charge");
            double[] distributions = plugin.getChargeDistribution();
            double[] pHs = plugin.getpHs();
            // Each point pairs pHs[i] with the charge at the same index, both passed through
            // round, and the loop runs up to the length of pHs.
            for (int i = 0; i < pHs.length; i++) {
                double pH = round(pHs[i]);
                double distribution = round(distributions[i]);
                chart.addDataPoint(pH, distribution);
            }
            // A single chart is stored here, not an array of charts as the HBDA calculator stores.
            result.put("chartData", chart, FieldType.CHART);
        }
        return result;
    }

    @Override
    protected IsoelectricPointPlugin getPluginInstance(IsoelectricPointParams params) throws PluginException {
        IsoelectricPointPlugin plugin = new IsoelectricPointPlugin();
        plugin.setpHStep(params.getpHStep());
        return plugin;
    }
}
