package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the name and identifier calculation.
 */
public class NamesCalculatorParams {

    private boolean uniqueSmiles = true;
    /**
     * Also return the auxiliary information of the InChI.
     */
    private boolean inchiAux;

    public boolean isUniqueSmiles() {
        return uniqueSmiles;
    }

    public boolean isInchiAux() {
        return inchiAux;
    }
}
