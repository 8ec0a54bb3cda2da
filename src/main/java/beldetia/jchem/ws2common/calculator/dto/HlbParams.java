package beldetia.jchem.ws2common.calculator.dto;

/**
 * The HLB calculation takes no parameters.
 */
public class HlbParams {
}
