package beldetia.jchem.ws2common.calculator.dto;

/**
 * Adds or removes explicit hydrogens.
 */
public class HydrogenizerParams {

    /**
     * Indexes of the atoms to work on; all atoms when null.
     */
    private int[] atoms;
    private Method method = Method.HYDROGENIZE;

    public int[] getAtoms() {
        return atoms;
    }

    public Method getMethod() {
        return method;
    }

    public enum Method {
        HYDROGENIZE, DEHYDROGENIZE
    }
}
