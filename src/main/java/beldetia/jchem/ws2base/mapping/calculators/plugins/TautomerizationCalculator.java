/*
 * Runs tautomer generation through a calculator plugin and turns its structures into a field
 * result. getPluginInstance maps the request parameters onto a new plugin, including a mode switch
 * chosen by the calculation type. getResult reads structures back from that plugin and shapes the
 * output differently for the same calculation type. A non-empty plugin remark and a deprecation
 * warning are added when present.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.TautomerizationParams;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TautomerizationCalculator extends SimplePluginFieldCalculator<TautomerizationPlugin, TautomerizationParams> {

    private static final Logger LOG = LoggerFactory.getLogger(TautomerizationCalculator.class);

    public TautomerizationCalculator() {
        super(TautomerizationParams.class);
    }

    /**
     * Pairs a plugin structure with its index and dominant-tautomer distribution. It orders by
     * distribution descending, so sorting puts the most abundant tautomer first.
     */
    private static class TautomerResult implements Comparable<TautomerResult> {

        private int index;
        private Molecule molecule;
        private double distribution;

        TautomerResult(int index, Molecule molecule, double distribution) {
            this.index = index;
            this.molecule = molecule;
            this.distribution = distribution;
        }

        @Override
        public int compareTo(TautomerResult o) {
            // Negating the three-way comparison reverses it. A distribution of 60 sorts before 25,
            // and equal values keep their list order because Collections.sort is stable.
            return -Double.compare(distribution, o.distribution);
        }

        @Override
        public String toString() {
            return index + "[" + distribution + "]";
        }
    }

    @Override
    protected AdvancedFieldResult getResult(final SimplePluginCalculator<TautomerizationPlugin> calculator, TautomerizationParams params, Molecule originalMolecule) throws PluginException {
        final TautomerizationPlugin plugin = calculator.getCalculatorPlugin();
        AdvancedFieldResult result = new AdvancedFieldResult();
        // If necessary pass the 'remark' field of the plugin as an extra output
        String remark = plugin.getRemark();
        // Both null and empty remarks are left out of the result.
        if (remark == null || "".equals(remark)) {
            // no remark
        } else {
            result.put("remark", remark, FieldType.TEXT);
        }

        // DOMINANT keeps only structures whose distribution exceeds 0.1, sorts them by
        // distribution, and outputs at most six. Each distribution is divided by 100, so 45.0 is
        // reported as 0.45 alongside its structure.
        if (TautomerizationParams.CalculationType.DOMINANT.equals(params.getCalculationType())) {
            final List<TautomerResult> tautomers = Lists.newArrayList();
            for (int i = 0; i < plugin.getStructureCount(); i++) {
                double distribution = plugin.getDominantTautomerDistribution(i);
                if (distribution > 0.1) {
                    tautomers.add(new TautomerResult(i, plugin.getStructure(i), distribution));
                }
            }
            Collections.sort(tautomers);
            final int maxResults = 6;
            int counter = 0;
            for (TautomerResult tautomer : tautomers) {
                // The counter is compared before it is incremented, so entries 0 through 5 pass
                // and the seventh stops the loop.
                if (counter++ >= maxResults) {
                    break;
                }
                AdvancedFieldResult additional = new AdvancedFieldResult();
                double fraction = tautomer.distribution / 100.0;
                additional.put("dominantTautomerDistribution", fraction, FieldType.DOUBLE);
                result.addPostProcessData("result", tautomer.molecule, additional, true);
            }
        } else if (TautomerizationParams.CalculationType.ALL.equals(params.getCalculationType())) {
            // ALL takes the first twenty structures in plugin order with no sorting or filtering.
            final int maxResults = 20;
            for (int i = 0; i < plugin.getStructureCount() && i < maxResults; i++) {
                result.addPostProcessData("result", plugin.getStructure(i), true);
            }
        } else {
            // The remaining types (GENERIC, MAJOR, CANONICAL) expect a single structure. More than
            // one is an error, and none leaves "result" absent.
            if (plugin.getStructureCount() > 1) {
                throw new PluginException("More than 1 tautomers returned by the plugin");
            } else if (plugin.getStructureCount() != 0) {
                result.addPostProcessData("result", plugin.getStructure(0), false);
            }
        }

        // The result is still produced; the warning only flags that the deprecated parameter was
        // supplied.
        if (params.isRationalTautomerGenerationMode() != null) {
            result.setWarningMessage("rationalTautomerGenerationMode parameter is deprecated! Use normalTautomerGenerationMode instead!");
        }
        return result;
    }

    @Override
    protected TautomerizationPlugin getPluginInstance(final TautomerizationParams params) throws PluginException {
        final TautomerizationPlugin plugin = new TautomerizationPlugin();
        Properties properties = new Properties();
        properties.setProperty("single", Boolean.toString(params.isSingleFragmentMode()));
        plugin.setParameters(properties);

        switch (params.getCalculationType()) {
            case ALL: {
                // nothing to do
                break;
            }
            case GENERIC: {
                plugin.setTakeGenericTautomer(true);
                break;
            }
            case MAJOR: {
                plugin.setTakeMajorTautomer(true);
                break;
            }
            case CANONICAL: {
                plugin.setTakeCanonicalForm(true);
                break;
            }
            // DOMINANT and any unlisted type both turn on distribution calculation, which
            // getResult needs for getDominantTautomerDistribution.
            case DOMINANT:
            default: {
                plugin.setDominantTautomerDistributionCalculation(true);
                break;
            }
        }

        // The path-length limit is applied only when enabled; otherwise the plugin keeps its own
        // setting.
        if (params.isEnableMaxPathLength()) {
            plugin.setMaximumTautomerizationPathLength(params.getMaxPathLength());
        }

        // NaN is passed when pH is not considered, so the parameter's pH value is ignored in that
        // case.
        plugin.setpH(params.isConsiderPH() ? params.getpH() : Double.NaN);
        plugin.setMaxStructureCount(params.getMaxStructureCount());

        if (params.isRationalTautomerGenerationMode() != null) {
            // Instead of rationalTautomerGenerationMode normalTautomerGenerationMode is used, this is the opposite of it
            // so if rationalTautomerGenerationMode is set it is true, we set the normalTautomerGenerationMode to false
            plugin.setNormalTautomerGenerationMode(!params.isRationalTautomerGenerationMode());
        } else {
            // If rationalTautomerGenerationMode is null the normalTautomerGenerationMode should be used as expected.
            plugin.setNormalTautomerGenerationMode(params.isNormalTautomerGenerationMode());
        }
        plugin.setProtectAromaticity(params.isProtectAromaticity());
        plugin.setProtectCharge(params.isProtectCharge());
        plugin.setExcludeAntiAromaticCompounds(params.isExcludeAntiAromaticCompounds());
        plugin.setProtectDoubleBondStereo(params.isProtectDoubleBondStereo());
        plugin.setProtectAllTetrahedralStereoCenters(params.isProtectAllTetrahedralStereoCenters());
        plugin.setProtectLabeledTetrahedralStereoCenters(params.isProtectLabeledTetrahedralStereoCenters());
        plugin.setProtectEsterGroups(params.isProtectEsterGroups());
        plugin.setRingChainTautomerizationAllowed(params.isRingChainTautomerizationAllowed());

        return plugin;
    }

}
