/*
 * Counts hydrogen bond donors and acceptors with an HBDAPlugin. It reports either average counts
 * across a pH range as two charts, or the average counts at one chosen pH. getPluginInstance sets
 * the pH range and the exclusions, and enables microspecies calculation only in the single-pH
 * mode. getResult branches on the same isDisplayMajorMicrospecies flag, so both methods must agree
 * on the mode.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.ChartData;
import beldetia.jchem.ws2common.calculator.dto.HBDAParams;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.HBDAPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBDACalculator extends SimplePluginFieldCalculator<HBDAPlugin, HBDAParams> {

    private static final Logger LOG = LoggerFactory.getLogger(HBDACalculator.class);


    public HBDACalculator() {
        super(HBDAParams.class);
    }

    @Override
    protected AdvancedFieldResult getResult(SimplePluginCalculator<HBDAPlugin> calculator, HBDAParams params, Molecule originalMolecule) throws PluginException {
        HBDAPlugin plugin = calculator.getCalculatorPlugin();
        AdvancedFieldResult result = new AdvancedFieldResult();

        // Any non-empty warning makes the whole result empty, with no counts, no molecule and no
        // chart.
        if (plugin.getWarningMessage() != null && !"".equals(plugin.getWarningMessage())) {
            return result;
        }

        result.put("acceptorCount", plugin.getAcceptorSiteCount(), FieldType.INTEGER);
        result.put("acceptorAtomCount", plugin.getAcceptorAtomCount(), FieldType.INTEGER);
        result.put("donorCount", plugin.getDonorSiteCount(), FieldType.INTEGER);
        result.put("donorAtomCount", plugin.getDonorAtomCount(), FieldType.INTEGER);
        // Site counts and atom counts are stored as separate fields, each taken directly from the
        // plugin.
        result.addPostProcessData("result", plugin.getResultMolecule(), false);

        if (!params.isDisplayMajorMicrospecies()) {
            ChartData acceptorChart = new ChartData("avgAcceptorCount", "pH", "avgAcceptorCount");
            ChartData donorChart = new ChartData("avgDonorCount", "pH", "avgDonorCount");

            double[] acceptorCounts = plugin.getMsAcceptorCounts();
            double[] donorCounts = plugin.getMsDonorCounts();
            double[] pHs = plugin.getpHs();

            // Index i ties the three arrays together, so each chart point pairs pHs[i] with the
            // counts at the same index; all three arrays are read up to the length of pHs.
            for (int i = 0; i < pHs.length; i++) {
                double pH = round(pHs[i]);
                double acceptorCount = round(acceptorCounts[i]);
                double donorCount = round(donorCounts[i]);
                acceptorChart.addDataPoint(pH, acceptorCount);
                donorChart.addDataPoint(pH, donorCount);
            }

            // Both charts are stored together as one array under the single chartData key.
            result.put("chartData", new ChartData[]{acceptorChart, donorChart}, FieldType.CHART, true);
        } else {
            // The requested pH may fall between grid points, so the grid pH at or below it gives
            // the index used in both count arrays.
            int index = getIndexOf(plugin.getpHs(), params.getpH());

            plugin.getpH();
            double msAcceptorCount = round(plugin.getMsAcceptorCounts()[index]);
            double msDonorCount = round(plugin.getMsDonorCounts()[index]);

            result.put("avgAcceptorCount", msAcceptorCount, FieldType.DOUBLE);
            result.put("avgDonorCount", msDonorCount, FieldType.DOUBLE);
        }

        return result;
    }

    // index of the largest pH not greater than item, clamped to 0
    private static int getIndexOf(double[] array, double item) {
        int index = Arrays.binarySearch(array, item);
        if(index < 0) {
            // On a miss, binarySearch returns -(insertionPoint) - 1, so this line yields
            // insertionPoint - 1. For [0, 1, 2] and 1.5 the search returns -3, which gives index
            // 1. binarySearch needs the array in ascending order.
            index = - index - 2;
        }
        if(index < 0) {
            // An item below the first pH gives -1 above and is clamped to 0. An item above the
            // last pH gives the last index, so for a non-empty array the result is always a valid
            // index.
            index = 0;
        }
        return index;
    }

    @Override
    protected HBDAPlugin getPluginInstance(HBDAParams params) throws PluginException {
        final HBDAPlugin plugin = new HBDAPlugin();
        plugin.setpHStep(params.getpHStep());
        plugin.setpHLower(params.getpHLower());
        plugin.setpHUpper(params.getpHUpper());
        plugin.setExcludeSulfur(params.isExcludeSulfurAcceptors());
        plugin.setExcludeHalogens(params.isExcludeHalogenAcceptors());
        // The pH and microspecies calculation are set only in this mode; the chart mode relies on
        // the range settings alone.
        if (params.isDisplayMajorMicrospecies()) {
            plugin.setMsCalc(true);
            plugin.setpH(params.getpH());
        }

        return plugin;
    }
}
