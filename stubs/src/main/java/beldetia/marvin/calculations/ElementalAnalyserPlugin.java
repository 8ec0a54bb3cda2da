/* Stand-in for the chemistry toolkit's elemental analysis plugin: CDK's molecular formula and masses (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;

/**
 * Formula (Hill order), composition by mass, average and monoisotopic mass, counting implicit
 * hydrogens. Isotope-labelled atoms are shown as [2H] or, with symbolD, as D and T. With the
 * parameter "single" only the largest fragment is analysed.
 */
public class ElementalAnalyserPlugin extends CalculatorPlugin {

    private IMolecularFormula formula;
    /** Hill-ordered isotope entries: symbol, mass number (or null), count and total mass. */
    private final List<Object[]> entries = new ArrayList<>();

    @Override
    public boolean run() throws PluginException {
        IAtomContainer c = molecule.getContainer();
        if (Boolean.parseBoolean(parameters.getProperty("single", "false"))) {
            c = TopologyAnalyserPlugin.largestFragment(c);
        }
        for (IAtom atom : c.atoms()) {
            if (atom.getAtomicNumber() == null || atom.getAtomicNumber() == 0) {
                errorMessage = "Elemental analysis is not possible for atoms without an element: " + atom.getSymbol();
                return false;
            }
        }
        formula = MolecularFormulaManipulator.getMolecularFormula(c);
        boolean hasCarbon = MolecularFormulaManipulator.getElementCount(formula, "C") > 0;
        entries.clear();
        for (IIsotope isotope : formula.isotopes()) {
            IMolecularFormula single = formula.getBuilder().newInstance(IMolecularFormula.class);
            single.addIsotope(isotope, formula.getIsotopeCount(isotope));
            entries.add(new Object[] {isotope.getSymbol(), isotope.getMassNumber(), formula.getIsotopeCount(isotope),
                    MolecularFormulaManipulator.getMass(single, MolecularFormulaManipulator.MolWeight)});
        }
        entries.sort((a, b) -> {
            int order = hillKey((String) a[0], hasCarbon).compareTo(hillKey((String) b[0], hasCarbon));
            return order != 0 ? order : Integer.compare(a[1] == null ? 0 : (Integer) a[1], b[1] == null ? 0 : (Integer) b[1]);
        });
        return true;
    }

    private static String hillKey(String symbol, boolean hasCarbon) {
        if (hasCarbon && "C".equals(symbol)) {
            return "0";
        }
        return hasCarbon && "H".equals(symbol) ? "1" : "2" + symbol;
    }

    private static String label(Object[] entry, boolean isotopes, boolean symbolD) {
        Integer massNumber = (Integer) entry[1];
        if (!isotopes || massNumber == null) {
            return (String) entry[0];
        }
        if (symbolD && "H".equals(entry[0]) && (massNumber == 2 || massNumber == 3)) {
            return massNumber == 2 ? "D" : "T";
        }
        return "[" + massNumber + entry[0] + "]";
    }

    /** Count and mass per label, in Hill order. */
    private Map<String, double[]> group(boolean isotopes, boolean symbolD) {
        Map<String, double[]> groups = new LinkedHashMap<>();
        for (Object[] entry : entries) {
            double[] g = groups.computeIfAbsent(label(entry, isotopes, symbolD), k -> new double[2]);
            g[0] += (Integer) entry[2];
            g[1] += (Double) entry[3];
        }
        return groups;
    }

    private String formula(boolean isotopes, boolean symbolD) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, double[]> g : group(isotopes, symbolD).entrySet()) {
            sb.append(g.getKey()).append(g.getValue()[0] > 1 ? String.valueOf((int) g.getValue()[0]) : "");
        }
        return sb.toString();
    }

    /** For example "C (52.14%), H (13.13%), O (34.73%)". */
    private String composition(boolean isotopes, boolean symbolD) {
        double total = getMass();
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, double[]> g : group(isotopes, symbolD).entrySet()) {
            parts.add(String.format(Locale.ROOT, "%s (%." + doublePrecision + "f%%)", g.getKey(), 100 * g.getValue()[1] / total));
        }
        return String.join(", ", parts);
    }

    public String getFormula() {
        return formula(false, false);
    }

    public String getIsotopeFormula(boolean symbolD) {
        return formula(true, symbolD);
    }

    public String getComposition() {
        return composition(false, false);
    }

    public String getIsotopeComposition(boolean symbolD) {
        return composition(true, symbolD);
    }

    public double getMass() {
        return MolecularFormulaManipulator.getMass(formula, MolecularFormulaManipulator.MolWeight);
    }

    public double getExactMass() {
        return MolecularFormulaManipulator.getMass(formula, MolecularFormulaManipulator.MonoIsotopic);
    }
}
