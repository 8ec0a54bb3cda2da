package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the coordinate cleaning of a molecule.
 */
public class CleanerParams {

    /**
     * The dimension of the new coordinates: 2 or 3.
     */
    private int dim = 2;
    /**
     * Indexes of the atoms that keep their coordinates; none when empty.
     */
    private int[] fixed;
    /**
     * Cleaning options, passed on as they are.
     */
    private String opts;

    public int getDim() {
        return dim;
    }

    public int[] getFixed() {
        return fixed;
    }

    public String getOpts() {
        return opts;
    }
}
