package beldetia.jchem.ws2common.calculator.dto;

/**
 * Parameters of the geometry calculation (energies, volume, projections).
 */
public class GeometryCalculatorParams {

    private EnergyUnit energyUnit = EnergyUnit.KCAL_PER_MOL;
    private LowestEnergyConformerType lowestEnergyConformerType = LowestEnergyConformerType.IF2D;
    private OptimizationLimit optimizationLimit = OptimizationLimit.NORMAL;
    private boolean mmff94Optimization;
    private boolean projectionOptimization;

    public EnergyUnit getEnergyUnit() {
        return energyUnit;
    }

    public LowestEnergyConformerType getLowestEnergyConformerType() {
        return lowestEnergyConformerType;
    }

    public OptimizationLimit getOptimizationLimit() {
        return optimizationLimit;
    }

    public boolean isMMFF94Optimization() {
        return mmff94Optimization;
    }

    public boolean isProjectionOptimization() {
        return projectionOptimization;
    }

    public enum EnergyUnit {
        KCAL_PER_MOL, KJ_PER_MOL
    }

    /**
     * When to calculate for the lowest energy conformer instead of the input: if the input is
     * 2D, never or always.
     */
    public enum LowestEnergyConformerType {
        IF2D, NEVER, ALWAYS
    }

    public enum OptimizationLimit {
        VERY_LOOSE, NORMAL, STRICT, VERY_STRICT
    }
}
