package beldetia.jchem.ws2common.dto;

/**
 * A chemical terms expression to validate.
 */
public class ChemicalTermsValidatorRequest {

    private String chemicalTerms;

    public String getChemicalTerms() {
        return chemicalTerms;
    }
}
