/*
 * Wraps a TopologyAnalyserPlugin and an Fsp3Calculator behind the AdvancedCalculator interface,
 * then converts their outputs into a nested AdvancedFieldResult. getCalculatorInstance builds a
 * configured plugin for each request. The inner adapter hands checking, running and messages to
 * the plugin, and keeps its own reference to the input molecule so that fsp3 can be computed on
 * it. getResult reads values the plugin computed and the stored molecule, so it only makes sense
 * after setMolecule and run. It produces three per-atom labelled molecules plus three grouped sets
 * of counts and indices.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.calculations.Fsp3Calculator;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.jchem.ws2base.mapping.calculators.AdvancedCalculator;
import beldetia.jchem.ws2base.mapping.calculators.AdvancedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.TopologyAnalysisParams;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.TopologyAnalyserPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Properties;

/**
 * Binds the generic base to the inner adapter type and to TopologyAnalysisParams as the parameter
 * type.
 */
public class TopologyAnalysisCalculator extends AdvancedFieldCalculator<TopologyAnalysisCalculator.ATopologyAnalysisCalculator, TopologyAnalysisParams> {

    /**
     * Adapter that combines the plugin and the fsp3 calculator into one AdvancedCalculator; both
     * collaborators are replaceable through the setters below.
     */
    public static class ATopologyAnalysisCalculator implements AdvancedCalculator {

        private TopologyAnalyserPlugin topologyAnalyserPlugin;
        private Fsp3Calculator fsp3Calculator;
        /**
         * The molecule last passed to setMolecule, used for the fsp3 value in getResult; it is
         * null until setMolecule is called.
         */
        private Molecule molecule;

        public ATopologyAnalysisCalculator(TopologyAnalyserPlugin topologyAnalyserPlugin, Fsp3Calculator fsp3Calculator) {
            this.topologyAnalyserPlugin = topologyAnalyserPlugin;
            this.fsp3Calculator = fsp3Calculator;
        }

        @Override
        public void checkMolecule(Molecule mol) throws Exception {
            // The plugin check runs first, so if it throws, the fsp3 check never runs and only the
            // plugin's failure is reported.
            topologyAnalyserPlugin.checkMolecule(mol);
            List<CalculatorInputValidator.CalculatorError> errors = fsp3Calculator.check(mol);
            // All fsp3 errors are joined into a single exception message instead of failing on the
            // first one; an empty error list leaves the builder empty and nothing is thrown.
            StringBuilder sb = new StringBuilder();
            for (CalculatorInputValidator.CalculatorError error : errors) {
                sb.append(error.getMessage()).append(", ");
            }
            if (sb.length() > 0) {
                // Removes the trailing ", " left by the loop, e.g. errors "A" and "B" build "A, B,
                // " and are trimmed to "A, B".
                sb.delete(sb.length() - 2, sb.length());
                throw new Exception(sb.toString());
            }
        }

        @Override
        public void setMolecule(Molecule mol) throws Exception {
            // The reference is stored before the plugin is given the molecule, so the field is
            // updated even when the plugin's setMolecule throws.
            this.molecule = mol;
            topologyAnalyserPlugin.setMolecule(mol);
        }

        @Override
        public Molecule getMolecule() {
            return molecule;
        }

        @Override
        public void run() throws PluginException {
            // Only the plugin runs here; fsp3 is not precomputed and is calculated on demand in
            // getResult.
            topologyAnalyserPlugin.run();
        }

        @Override
        public String getResultMessage() {
            return topologyAnalyserPlugin.getResultMessage();
        }

        @Override
        public String getWarningMessage() {
            return topologyAnalyserPlugin.getWarningMessage();
        }

        @Override
        public String getErrorMessage() {
            return topologyAnalyserPlugin.getErrorMessage();
        }

        /**
         * getResult reads every topology value directly from the plugin through this getter.
         */
        public TopologyAnalyserPlugin getTopologyAnalyserPlugin() {
            return topologyAnalyserPlugin;
        }

        public void setTopologyAnalyserPlugin(TopologyAnalyserPlugin topologyAnalyserPlugin) {
            this.topologyAnalyserPlugin = topologyAnalyserPlugin;
        }

        public Fsp3Calculator getFsp3Calculator() {
            return fsp3Calculator;
        }

        public void setFsp3Calculator(Fsp3Calculator fsp3Calculator) {
            this.fsp3Calculator = fsp3Calculator;
        }
    }

    /**
     * Passes the params class to the base, which is given TopologyAnalysisParams as the parameter
     * type.
     */
    public TopologyAnalysisCalculator() {
        super(TopologyAnalysisParams.class);
    }

    @Override
    protected AdvancedFieldResult getResult(ATopologyAnalysisCalculator calculator, TopologyAnalysisParams params, Molecule originalMolecule) throws PluginException {
        // Top-level result that holds the labelled molecules as post-process data and the
        // atomBond, ring and pathAndDistance groups as complex fields.
        AdvancedFieldResult result = new AdvancedFieldResult();

        // POST PROCESS DATA

        // distance degree
        Molecule distanceDegree = calculator.getTopologyAnalyserPlugin().getResultMolecule().clone();
        // Each per-atom section works on its own clone of the plugin's result molecule, so labels
        // set in one section do not appear on the other copies; atom index i is the index passed
        // to the plugin getter.
        for (int i = 0; i < distanceDegree.getAtomCount(); i++) {
            int value = calculator.getTopologyAnalyserPlugin().getDistanceDegree(i);
            double doubleValue = value;
            // A plugin value of Integer.MAX_VALUE is turned into positive infinity before
            // formatting, so the label shows an infinite value rather than 2147483647.
            if (value == Integer.MAX_VALUE) {
                doubleValue = Double.POSITIVE_INFINITY;
            }
            String label = calculator.getTopologyAnalyserPlugin().format(doubleValue);
            distanceDegree.getAtom(i).setExtraLabel(label);
        }
        // Stores the labelled clone under its own key; eccentricity and stericEffect below follow
        // the same pattern.
        result.addPostProcessData("distanceDegree", distanceDegree, false);

        // eccentricity
        Molecule eccentricity = calculator.getTopologyAnalyserPlugin().getResultMolecule().clone();
        // The bound is taken from distanceDegree's atom count; both molecules are clones of the
        // same result molecule, so the counts agree.
        for (int i = 0; i < distanceDegree.getAtomCount(); i++) {
            int value = calculator.getTopologyAnalyserPlugin().getEccentricity(i);
            double doubleValue = value;
            if (value == Integer.MAX_VALUE) {
                doubleValue = Double.POSITIVE_INFINITY;
            }
            String label = calculator.getTopologyAnalyserPlugin().format(doubleValue);
            eccentricity.getAtom(i).setExtraLabel(label);
        }
        result.addPostProcessData("eccentricity", eccentricity, false);

        // steric effect
        Molecule stericEffect = calculator.getTopologyAnalyserPlugin().getResultMolecule().clone();
        for (int i = 0; i < stericEffect.getAtomCount(); i++) {
            // The steric effect index is formatted directly, with no mapping from
            // Integer.MAX_VALUE to infinity as in the two loops above.
            String label = calculator.getTopologyAnalyserPlugin().format(calculator.getTopologyAnalyserPlugin().getStericEffectIndex(i));
            stericEffect.getAtom(i).setExtraLabel(label);
        }
        result.addPostProcessData("stericEffect", stericEffect, false);

        // ATOM BOND

        AdvancedFieldResult atomBond = new AdvancedFieldResult();
        // The atomBond group holds fifteen integer counts read from the plugin, followed by the
        // fsp3 value as a double.
        atomBond.put("aliphaticAtomCount", calculator.getTopologyAnalyserPlugin().getAliphaticAtomCount(), FieldType.INTEGER);
        atomBond.put("aliphaticBondCount", calculator.getTopologyAnalyserPlugin().getAliphaticBondCount(), FieldType.INTEGER);
        atomBond.put("aromaticAtomCount", calculator.getTopologyAnalyserPlugin().getAromaticAtomCount(), FieldType.INTEGER);
        atomBond.put("aromaticBondCount", calculator.getTopologyAnalyserPlugin().getAromaticBondCount(), FieldType.INTEGER);
        atomBond.put("asymmetricAtomCount", calculator.getTopologyAnalyserPlugin().getAsymmetricAtomCount(), FieldType.INTEGER);
        atomBond.put("atomCount", calculator.getTopologyAnalyserPlugin().getAtomCount(), FieldType.INTEGER);
        atomBond.put("bondCount", calculator.getTopologyAnalyserPlugin().getBondCount(), FieldType.INTEGER);
        atomBond.put("chainAtomCount", calculator.getTopologyAnalyserPlugin().getChainAtomCount(), FieldType.INTEGER);
        atomBond.put("chainBondCount", calculator.getTopologyAnalyserPlugin().getChainBondCount(), FieldType.INTEGER);
        atomBond.put("chiralCenterCount", calculator.getTopologyAnalyserPlugin().getChiralCenterCount(), FieldType.INTEGER);
        atomBond.put("cyclomaticNumber", calculator.getTopologyAnalyserPlugin().getCyclomaticNumber(), FieldType.INTEGER);
        atomBond.put("ringAtomCount", calculator.getTopologyAnalyserPlugin().getRingAtomCount(), FieldType.INTEGER);
        atomBond.put("ringBondCount", calculator.getTopologyAnalyserPlugin().getRingBondCount(), FieldType.INTEGER);
        atomBond.put("rotatableBondCount", calculator.getTopologyAnalyserPlugin().getRotatableBondCount(), FieldType.INTEGER);
        atomBond.put("stereoDoubleBondCount", calculator.getTopologyAnalyserPlugin().getStereoDoubleBondCount(), FieldType.INTEGER);
        // fsp3 comes from the separate calculator applied to the molecule stored by setMolecule,
        // not to the plugin's result molecule, so setMolecule must have been called or getMolecule
        // returns null.
        atomBond.put("fsp3", calculator.getFsp3Calculator().calculate(calculator.getMolecule()), FieldType.DOUBLE);
        // Each group is nested inside the top-level result as a COMPLEX field under its own key.
        result.put("atomBond", atomBond, FieldType.COMPLEX);

        // RING

        AdvancedFieldResult ring = new AdvancedFieldResult();
        // The ring group holds seventeen integer ring counts and ring and ring-system sizes, all
        // read from the plugin.
        ring.put("aliphaticRingCount", calculator.getTopologyAnalyserPlugin().getAliphaticRingCount(), FieldType.INTEGER);
        ring.put("aromaticRingCount", calculator.getTopologyAnalyserPlugin().getAromaticRingCount(), FieldType.INTEGER);
        ring.put("carboRingCount", calculator.getTopologyAnalyserPlugin().getCarboRingCount(), FieldType.INTEGER);
        ring.put("carboaliphaticRingCount", calculator.getTopologyAnalyserPlugin().getCarboaliphaticRingCount(), FieldType.INTEGER);
        ring.put("carboaromaticRingCount", calculator.getTopologyAnalyserPlugin().getCarboaromaticRingCount(), FieldType.INTEGER);
        ring.put("fusedAliphaticRingCount", calculator.getTopologyAnalyserPlugin().getFusedAliphaticRingCount(), FieldType.INTEGER);
        ring.put("fusedAromaticRingCount", calculator.getTopologyAnalyserPlugin().getFusedAromaticRingCount(), FieldType.INTEGER);
        ring.put("fusedRingCount", calculator.getTopologyAnalyserPlugin().getFusedRingCount(), FieldType.INTEGER);
        ring.put("heteroRingCount", calculator.getTopologyAnalyserPlugin().getHeteroRingCount(), FieldType.INTEGER);
        ring.put("heteroaliphaticRingCount", calculator.getTopologyAnalyserPlugin().getHeteroaliphaticRingCount(), FieldType.INTEGER);
        ring.put("heteroaromaticRingCount", calculator.getTopologyAnalyserPlugin().getHeteroaromaticRingCount(), FieldType.INTEGER);
        ring.put("largestRingSize", calculator.getTopologyAnalyserPlugin().getLargestRingSize(), FieldType.INTEGER);
        ring.put("largestRingSystemSize", calculator.getTopologyAnalyserPlugin().getLargestRingSystemSize(), FieldType.INTEGER);
        ring.put("ringCount", calculator.getTopologyAnalyserPlugin().getRingCount(), FieldType.INTEGER);
        ring.put("ringSystemCount", calculator.getTopologyAnalyserPlugin().getRingSystemCount(), FieldType.INTEGER);
        ring.put("smallestRingSize", calculator.getTopologyAnalyserPlugin().getSmallestRingSize(), FieldType.INTEGER);
        ring.put("smallestRingSystemSize", calculator.getTopologyAnalyserPlugin().getSmallestRingSystemSize(), FieldType.INTEGER);
        result.put("ring", ring, FieldType.COMPLEX);

        // PATH AND DISTANCE

        AdvancedFieldResult pathAndDistance = new AdvancedFieldResult();
        // The Balaban, Harary and Randic indices are typed DOUBLE; the other six entries in this
        // group are typed INTEGER.
        pathAndDistance.put("balabanIndex", calculator.getTopologyAnalyserPlugin().getBalabanIndex(), FieldType.DOUBLE);
        pathAndDistance.put("fragmentCount", calculator.getTopologyAnalyserPlugin().getFragmentCount(), FieldType.INTEGER);
        pathAndDistance.put("hararyIndex", calculator.getTopologyAnalyserPlugin().getHararyIndex(), FieldType.DOUBLE);
        pathAndDistance.put("hyperWienerIndex", calculator.getTopologyAnalyserPlugin().getHyperWienerIndex(), FieldType.INTEGER);
        pathAndDistance.put("plattIndex", calculator.getTopologyAnalyserPlugin().getPlattIndex(), FieldType.INTEGER);
        pathAndDistance.put("randicIndex", calculator.getTopologyAnalyserPlugin().getRandicIndex(), FieldType.DOUBLE);
        pathAndDistance.put("szegedIndex", calculator.getTopologyAnalyserPlugin().getSzegedIndex(), FieldType.INTEGER);
        pathAndDistance.put("wienerIndex", calculator.getTopologyAnalyserPlugin().getWienerIndex(), FieldType.INTEGER);
        pathAndDistance.put("wienerPolarity", calculator.getTopologyAnalyserPlugin().getWienerPolarity(), FieldType.INTEGER);
        result.put("pathAndDistance", pathAndDistance, FieldType.COMPLEX);

        return result;
    }

    @Override
    protected ATopologyAnalysisCalculator getCalculatorInstance(TopologyAnalysisParams params) throws PluginException {
        // A new plugin is built on every call, so no plugin state is shared between calculator
        // instances.
        TopologyAnalyserPlugin topologyAnalyserPlugin = new TopologyAnalyserPlugin();
        // Precision 2 governs the text that format produces for the per-atom labels in getResult.
        topologyAnalyserPlugin.setDoublePrecision(2);
        Properties properties = new Properties();
        // Passes the single-fragment mode from the request to the plugin as the "single" property,
        // written as "true" or "false".
        properties.setProperty("single", Boolean.toString(params.isSingleFragmentMode()));
        topologyAnalyserPlugin.setParameters(properties);

        // Each adapter also gets its own new Fsp3Calculator alongside the configured plugin.
        return new ATopologyAnalysisCalculator(topologyAnalyserPlugin, new Fsp3Calculator());
    }
}
