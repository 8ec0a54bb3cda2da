package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the conformer generation.
 */
public class ConformerParams {

    /**
     * The smallest difference (RMSD, in angstroms) between two kept conformers.
     */
    private double diversity = 0.1;
    private int maxNumberOfConformers = 100;
    private int timeLimitSeconds = 900;

    public double getDiversity() {
        return diversity;
    }

    public int getMaxNumberOfConformers() {
        return maxNumberOfConformers;
    }

    public int getTimeLimitSeconds() {
        return timeLimitSeconds;
    }
}
