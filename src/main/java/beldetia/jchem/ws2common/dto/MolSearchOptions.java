package beldetia.jchem.ws2common.dto;

/**
 * Options of a structure search.
 */
public class MolSearchOptions {
}
