/*
 * Computes 3D geometry descriptors by pairing a GeometryPlugin with a ProjectedSurfaceArea
 * calculation behind one AdvancedCalculator. getCalculatorInstance translates
 * GeometryCalculatorParams into plugin properties and settings. The molecule is then set and both
 * calculations are run through the nested class. getResult reads the nine requested values plus an
 * annotated molecule straight from the nested class's fields, so both calculations must have run
 * on the same molecule before it is called.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.calculations.ProjectedSurfaceArea;
import beldetia.jchem.ws2base.mapping.calculators.AdvancedCalculator;
import beldetia.jchem.ws2base.mapping.calculators.AdvancedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.GeometryCalculatorParams;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.GeometryPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeometryCalculator extends AdvancedFieldCalculator<GeometryCalculator.AGeometryCalculator, GeometryCalculatorParams> {
    private static final Logger LOG = LoggerFactory.getLogger(GeometryCalculator.class);

    /**
     * Makes two separate calculations act as one: setMolecule and run reach both of them, while
     * the check and all messages come from the geometry plugin alone.
     */
    public static class AGeometryCalculator implements AdvancedCalculator {
        private GeometryPlugin geometryPlugin = new GeometryPlugin();
        private ProjectedSurfaceArea psaPlugin = new ProjectedSurfaceArea();
        private Molecule mol;


        @Override
        public void checkMolecule(Molecule mol) throws Exception {
            // Only the geometry plugin validates the molecule; the projected surface area step
            // gets no separate check.
            geometryPlugin.checkMolecule(mol);
        }

        @Override
        public void setMolecule(Molecule mol) throws Exception {
            // The molecule is stored so that getMolecule returns the same object that was passed
            // in here.
            this.mol = mol;
            geometryPlugin.setMolecule(mol);
            psaPlugin.setMolecule(mol);
        }

        @Override
        public void run() throws PluginException {
            // The geometry run comes first, so if it throws PluginException the surface area step
            // does not run.
            geometryPlugin.run();
            psaPlugin.run();
        }

        @Override
        public String getResultMessage() {
            // Messages from the surface area step are not reported here; only the geometry
            // plugin's messages are.
            return geometryPlugin.getResultMessage();
        }

        @Override
        public String getWarningMessage() {
            return geometryPlugin.getWarningMessage();
        }

        @Override
        public String getErrorMessage() {
            return geometryPlugin.getErrorMessage();
        }

        @Override
        public Molecule getMolecule() {
            return mol;
        }
    }

    public GeometryCalculator() {
        super(GeometryCalculatorParams.class);
    }

    @Override
    protected AdvancedFieldResult getResult(AGeometryCalculator calc, GeometryCalculatorParams params, Molecule originalMolecule) throws PluginException {
        AdvancedFieldResult result = new AdvancedFieldResult();
        GeometryPlugin geom = calc.geometryPlugin;
        result.put("dreidingEnergy", geom.getDreidingEnergy(), FieldType.DOUBLE);
        result.put("MMFF94Energy", geom.getMMFF94Energy(), FieldType.DOUBLE);

        result.put("minimalProjectionArea", geom.getMinimalProjectionArea(), FieldType.DOUBLE);
        result.put("maximalProjectionArea", geom.getMaximalProjectionArea(), FieldType.DOUBLE);
        result.put("minimalProjectionRadius", geom.getMinimalProjectionRadius(), FieldType.DOUBLE);
        result.put("maximalProjectionRadius", geom.getMaximalProjectionRadius(), FieldType.DOUBLE);


        result.put("volume", geom.getVolume(), FieldType.DOUBLE);

        result.put("minZLength", geom.getMinZ(), FieldType.DOUBLE);
        result.put("maxZLength", geom.getMaxZ(), FieldType.DOUBLE);

        // The annotated molecule comes from the surface area step, not from the geometry plugin.
        final Molecule moleculeWithCirclesAndVectors = calc.psaPlugin.getMoleculeWithCirclesAndVectors();
        final DisplayOptions displayOptions = new DisplayOptions("detailPrimary3D");
        // Adding "mrv" to the exclusions drops that format from the display options of the
        // annotated molecule.
        displayOptions.getExclude().add("mrv");

        result.addPostProcessData("result", moleculeWithCirclesAndVectors, displayOptions,false);

        return result;
    }

    @Override
    protected AGeometryCalculator getCalculatorInstance(GeometryCalculatorParams params) throws PluginException {
        AGeometryCalculator calc = new AGeometryCalculator();

        Properties properties = new Properties();

        // Each switch maps a params enum to the plugin's own setting. A constant with no matching
        // case throws IllegalStateException, so any new enum value needs a case here.
        switch (params.getEnergyUnit()) {
            case KCAL_PER_MOL:
                properties.setProperty("energyunit", "kcal/mol");
                break;
            case KJ_PER_MOL:
                properties.setProperty("energyunit", "kj/mol");
                break;
            default:
                throw new IllegalStateException("Unhandled enum value: " + params.getEnergyUnit());
        }
        properties.setProperty("radiusscalefactor", Double.toString(1.0));

        // This list must cover every value getResult reads; its nine names match the nine put
        // calls there.
        final String typeValue = "mmff94energy,dreidingenergy,volume,minimalprojectionarea,maximalprojectionarea,minimalprojectionradius,maximalprojectionradius,minz,maxz";
        properties.setProperty("type", typeValue);

        calc.geometryPlugin.setParameters(properties);
        calc.geometryPlugin.setMMFF94Optimization(params.isMMFF94Optimization());
        calc.geometryPlugin.setOptimizeProjection(params.isProjectionOptimization());

        switch (params.getLowestEnergyConformerType()) {
            case IF2D:
                calc.geometryPlugin.setCalculateForLEConformer("if2D");
                break;
            case NEVER:
                calc.geometryPlugin.setCalculateForLEConformer("never");
                break;
            case ALWAYS:
                calc.geometryPlugin.setCalculateForLEConformer("always");
                break;
            default:
                throw new IllegalStateException("Unhandled enum value: " + params.getLowestEnergyConformerType());
        }
        // Maps the limits to plugin levels as VERY_LOOSE 0, NORMAL 1, STRICT 2 and VERY_STRICT 3;
        // the cases are not written in that order.
        switch (params.getOptimizationLimit()) {
            case VERY_LOOSE:
                calc.geometryPlugin.setOptimization(0);
                break;
            case STRICT:
                calc.geometryPlugin.setOptimization(2);
                break;
            case NORMAL:
                calc.geometryPlugin.setOptimization(1);
                break;
            case VERY_STRICT:
                calc.geometryPlugin.setOptimization(3);
                break;
            default:
                throw new IllegalStateException("Unhandled enum value: " + params.getOptimizationLimit());
        }
        return calc;
    }

}
