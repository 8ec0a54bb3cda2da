package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the logP calculation.
 */
public class LogPCalculatorParams extends LogCalculatorParamsBase {

    /**
     * Also return the atomic increments.
     */
    private boolean showIncrements;

    public boolean isShowIncrements() {
        return showIncrements;
    }
}
