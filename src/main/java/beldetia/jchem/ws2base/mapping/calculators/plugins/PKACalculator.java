/*
 * Runs a pKa calculation and returns the result molecule. In macro mode it also returns the acidic
 * and basic macro pKa values and pH distribution charts for the species that matter.
 * getPluginInstance configures the pH grid, temperature, micro or macro mode and prefix type.
 * After the run, getResult wraps each species in an MSResult, drops negligible ones with
 * isNegligible, sorts the rest by total concentration and charts at most twenty. When the plugin
 * reports an overflow calculation, species are identified by charge instead of by molecule.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.ChartData;
import beldetia.jchem.ws2common.calculator.dto.PKACalculatorParams;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PKACalculator extends SimplePluginFieldCalculator<pKaPlugin, PKACalculatorParams> {

    private static final Logger LOG = LoggerFactory.getLogger(PKACalculator.class);
    
    public PKACalculator() {
        super(PKACalculatorParams.class);
    }

    /**
     * Holds one species from the distribution output: its plugin index, either its molecule or its
     * charge, its value at each pH grid point, and the sum of those values, which is used for
     * ordering.
     */
    private static class MSResult implements Comparable<MSResult> {

        private int index;
        MSResult(int index, Molecule molecule, Integer charge, double[] distribution) {
            this.index = index;
            this.molecule = molecule;
            this.charge = charge;
            this.distribution = distribution;
            this.integral = calculateDiscreteIntegral(distribution);
        }

        /**
         * A plain sum of the per-pH values, not weighted by the pH step, used only as a ranking
         * key; for example, [10, 50, 30] gives 90.
         */
        private double calculateDiscreteIntegral(double[] distr) {
            double integral = 0;
            for (int i=0; i< distr.length; i++) {
                integral += distr[i];
            }
            return integral;
        }

        private Molecule molecule = null;

        private Integer charge = null;
        private double[] distribution;
        private double integral;

        // descending order by integral
        @Override
        public int compareTo(MSResult o) {
            // Negating the comparison puts larger integrals first, so Collections.sort places the
            // most abundant species at the head of the list.
            return - Double.compare(this.integral, o.integral);
        }

        @Override
        public String toString() {
            // Shows only the index and integral, which is enough for the debug log of the sorted
            // order.
            return index+"["+integral+"]";
        }
    }

    @Override
    protected AdvancedFieldResult getResult(SimplePluginCalculator<pKaPlugin> calculator, PKACalculatorParams params, Molecule originalMolecule) throws PluginException {
        pKaPlugin plugin = calculator.getCalculatorPlugin();
        // Upper bound on the number of species charts returned.
        final int maxMicrospeciesCount = 20; // hardcoded
        AdvancedFieldResult result = new AdvancedFieldResult();
        result.addPostProcessData("result", plugin.getResultMolecule(), false);
        // In micro mode only the result molecule is returned, and the macro pKa and distribution
        // steps below are skipped.
        if (PKACalculatorParams.Mode.MICRO.equals(params.getMode())) {
            return result;
        }
        double[] acidic = plugin.getMacropKaValues(-1);
        // A null from the plugin is replaced by an empty array, so the repeated field is always
        // present.
        result.put("mostAcidic", acidic==null? new double[0]: acidic, FieldType.DOUBLE, true);
        double[] basic = plugin.getMacropKaValues(1);
        result.put("mostBasic", basic==null? new double[0]: basic, FieldType.DOUBLE, true);
        Stopwatch timer = Stopwatch.createStarted();
        double[][] distributions = plugin.getMsDistributions();
        LOG.debug("getMsDistributions: {}", timer);
        int resultCount = plugin.getMsCount();
        List<MSResult> results = Lists.newArrayList();
        for (int i=0; i<resultCount; i++) {
            // A species whose value stays below 0.1 at every pH is dropped here and does not count
            // toward hasFurtherMicrospecies.
            if (!isNegligible(distributions[i])) {
                // In overflow mode no per-species molecule is fetched and the macro species charge
                // is stored instead. The chart key built below depends on which of the two is set.
                Molecule msMolecule = plugin.isOverflowCalculation() ? null : plugin.getMsMolecule(i);
                Integer charge = plugin.isOverflowCalculation() ? plugin.getMacroSpeciesCharge(i) : null;
                results.add(new MSResult(i, msMolecule, charge, distributions[i]));
            }
        }
        // If every species was filtered out, the calculation fails rather than returning an empty
        // chart list.
        if (results.isEmpty()) {
            throw new PluginException("No microspecies found (with the given minimal concentration)");
        }
        // Charts are built only when at least two species remain. With exactly one, the flag is
        // false and only the earlier fields are returned.
        boolean hasFurtherMicrospecies = results.size() > 1;
        result.put("hasFurtherMicrospecies", hasFurtherMicrospecies, FieldType.BOOLEAN);
        if (hasFurtherMicrospecies) {
            Collections.sort(results);
            LOG.debug("pKa sorted indexes from {} microspecies: {} (returning first {})", results.size(), results, maxMicrospeciesCount);
            List<ChartData> distributionCharts = Lists.newArrayList();
            int counter = 0;
            for (MSResult msResult : results) {
                // return the first n items only
                if (counter++ >= maxMicrospeciesCount)
                    break;

                String chartKey = null;
                if (msResult.molecule != null) {
                    chartKey = "microspecies" + counter;
                    AdvancedFieldResult additional = new AdvancedFieldResult();
                    additional.put("key", chartKey, FieldType.TEXT);
                    result.addPostProcessData("microspecies", msResult.molecule, new DisplayOptions("detailSecondary"), additional, true);
                } else {
                    // Species without a molecule are keyed by their charge, so the chart key is
                    // the charge's decimal text.
                    chartKey = Integer.toString(msResult.charge);
                }
                ChartData distributionChart = new ChartData(chartKey, "pH", "concentration");
                double[] pHs = plugin.getpHs();
                double[] distr = msResult.distribution;
                for (int k=0; k<distr.length; k++) {
                    double pH = round(pHs[k]);
                    // Distribution values are percentages; dividing by 100 turns 45.6 into 0.456
                    // before rounding.
                    double concentration = round(distr[k]/100, 2); // percentage -> concentration
                    distributionChart.addDataPoint(pH, concentration);
                }
                distributionCharts.add(distributionChart);
            }
            result.put("chartData", distributionCharts, FieldType.CHART, true);
            return result;
        }
        return result;
    }

    /**
     * Returns false as soon as one value reaches 0.1, so a distribution counts as negligible only
     * if it stays below 0.1 everywhere; an empty array also counts as negligible.
     */
    private boolean isNegligible(double[] distr) {
        boolean negligible = true;
        for (int i=0; i<distr.length;i++) {
            if (distr[i] >= 0.1) {
                negligible = false;
                break;
            }
        }
        return negligible;
    }

    @Override
    protected pKaPlugin getPluginInstance(PKACalculatorParams params) throws PluginException {
        pKaPlugin plugin = new pKaPlugin();
        plugin.setpHLower(params.getpHLower());
        plugin.setpHUpper(params.getpHUpper());
        plugin.setpHStep(params.getpHStep());
        plugin.setTemperature(params.getTemperature());
        // The mode chooses micro or macro pKa calculation, and getResult skips the distribution
        // output for MICRO.
        switch (params.getMode()) {
            case MACRO:
                plugin.setMicropKaCalc(false);
                break;
            case MICRO:
                plugin.setMicropKaCalc(true);
                break;
            default:
                throw new IllegalStateException("Unhandled enum value: " + params.getMode());
        }
        // The prefix type is passed as a raw integer code, and any unhandled enum value throws
        // IllegalStateException.
        switch (params.getAcidBasePrefix()) {
            case DYNAMIC:
                plugin.setpKaPrefixType(2);
                break;
            case STATIC:
                plugin.setpKaPrefixType(1);
                break;
            default:
                throw new IllegalStateException("Unhandled enum value: " + params.getAcidBasePrefix());
        }
        plugin.setBasicpKaLowerLimit(params.getpKaLowerLimit());
        plugin.setAcidicpKaUpperLimit(params.getpKaUpperLimit());
        plugin.setConsiderTautomerization(params.isConsiderTautomerization());
        plugin.setKeepExplicitHydrogens(false);
        return plugin;
    }

}
