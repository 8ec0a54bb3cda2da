package beldetia.jchem.ws2common.dto;

/**
 * The answer to a valid chemical terms expression; an invalid one ends in an error instead.
 */
public class ChemicalTermsValidatorResult {
}
