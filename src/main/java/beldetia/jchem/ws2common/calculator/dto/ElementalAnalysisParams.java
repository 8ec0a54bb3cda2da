package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the elemental analysis.
 */
public class ElementalAnalysisParams {

    /**
     * Write deuterium and tritium as D and T in isotope formulas.
     */
    private boolean symbolD = true;
    /**
     * Analyse only the largest fragment.
     */
    private boolean singleFragmentMode;

    public boolean isSymbolD() {
        return symbolD;
    }

    public boolean isSingleFragmentMode() {
        return singleFragmentMode;
    }
}
