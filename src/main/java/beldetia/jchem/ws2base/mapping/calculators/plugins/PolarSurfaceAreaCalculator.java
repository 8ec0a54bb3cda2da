/*
 * Computes the topological polar surface area of a molecule and returns it as one double field.
 * getPluginInstance sets the pH and whether phosphorus and sulfur are excluded. After the run,
 * getResult reads the area from the plugin, and getCalculatorPlugin throws any error recorded
 * during the run.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.PolarSurfaceAreaParams;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.TPSAPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class PolarSurfaceAreaCalculator extends SimplePluginFieldCalculator<TPSAPlugin, PolarSurfaceAreaParams> {

	public PolarSurfaceAreaCalculator() {
		super(PolarSurfaceAreaParams.class);
	}

	@Override
	protected AdvancedFieldResult getResult(SimplePluginCalculator<TPSAPlugin> calculator, PolarSurfaceAreaParams params, Molecule originalMolecule) throws PluginException {
		TPSAPlugin plugin = calculator.getCalculatorPlugin();
        AdvancedFieldResult result = new AdvancedFieldResult();
        // The area is the only output; unlike the other plugin calculators here, no result
        // molecule is attached.
        result.put("polarSurfaceArea", plugin.getSurfaceArea(), FieldType.DOUBLE);
		return result;
	}

	@Override
	protected TPSAPlugin getPluginInstance(PolarSurfaceAreaParams params) throws PluginException {
		TPSAPlugin plugin = new TPSAPlugin();
		plugin.setExcludePhosphorus(params.isExcludePhosphorus());
		plugin.setExcludeSulfur(params.isExcludeSulfur());
		plugin.setpH(params.getpH());
		return plugin;
	}
	
}
