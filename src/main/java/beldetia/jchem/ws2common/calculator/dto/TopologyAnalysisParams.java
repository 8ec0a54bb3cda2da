package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the topology analysis.
 */
public class TopologyAnalysisParams {

    /**
     * Analyse only the largest fragment.
     */
    private boolean singleFragmentMode;

    public boolean isSingleFragmentMode() {
        return singleFragmentMode;
    }
}
