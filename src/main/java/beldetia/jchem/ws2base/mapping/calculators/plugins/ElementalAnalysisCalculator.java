/*
 * Runs an ElementalAnalyserPlugin and copies its formulas, compositions and masses into a result.
 * getPluginInstance builds the plugin with the single-fragment setting, and getResult reads it
 * after it has run. Composition strings are split into one text entry per element, which makes
 * those two fields list-valued.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.ElementalAnalysisParams;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.ElementalAnalyserPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElementalAnalysisCalculator extends SimplePluginFieldCalculator<ElementalAnalyserPlugin, ElementalAnalysisParams> {
    private static final Logger LOG = LoggerFactory.getLogger(ElementalAnalysisCalculator.class);

    public ElementalAnalysisCalculator() {
        super(ElementalAnalysisParams.class);
    }

    @Override
    protected AdvancedFieldResult getResult(SimplePluginCalculator<ElementalAnalyserPlugin> calculator, ElementalAnalysisParams params, Molecule originalMolecule) throws PluginException {
        ElementalAnalyserPlugin plugin = calculator.getCalculatorPlugin();
        AdvancedFieldResult result = new AdvancedFieldResult();
        result.put("formula", plugin.getFormula(), FieldType.TEXT);
        // symbolD is passed to both isotope getters, so the isotope formula and the isotope
        // composition use the same notation.
        result.put("isotope_formula", plugin.getIsotopeFormula(params.isSymbolD()), FieldType.TEXT);
        result.put("composition", split(plugin.getComposition()), FieldType.TEXT, true);
        result.put("isotope_composition", split(plugin.getIsotopeComposition(params.isSymbolD())), FieldType.TEXT, true);
        result.put("mass", plugin.getMass(), FieldType.DOUBLE_FIXED);
        result.put("exact_mass", plugin.getExactMass(), FieldType.DOUBLE_FIXED);

        return result;
    }

    /**
     * Captures an element label and the text before "%" inside the parentheses, then allows an
     * optional trailing comma and whitespace. For "C (40.0%), H (6.7%)" the groups are C with 40.0
     * and H with 6.7.
     */
    private static final Pattern COMPOSITION_ELEMENT_PATTERN = Pattern.compile("([A-Za-z]+)\\s*\\((.*?)%\\)(,)?\\s*");

    private List<String> split(CharSequence s) {
        List<String> result = Lists.newArrayList();
        // Text that does not fit the pattern is skipped, so an input with no matches yields an
        // empty list rather than an error.
        Matcher m = COMPOSITION_ELEMENT_PATTERN.matcher(s);
        while(m.find()) {
            String atomLabel = m.group(1);
            String percentage = m.group(2);
            // Each entry is rebuilt with exactly one space before the parenthesis, so "C(40.0%)"
            // and "C (40.0%)" both come out as "C (40.0%)".
            result.add(atomLabel + " (" + percentage + "%)");
        }
        return result;
    }

    @Override
    protected ElementalAnalyserPlugin getPluginInstance(ElementalAnalysisParams params) throws PluginException {
        ElementalAnalyserPlugin plugin = new ElementalAnalyserPlugin();
        Properties properties = new Properties();
        // The boolean single-fragment flag becomes the plugin's "single" property as the text true
        // or false.
        properties.setProperty("single", Boolean.toString(params.isSingleFragmentMode()));
        plugin.setParameters(properties);
        return plugin;
    }
}
