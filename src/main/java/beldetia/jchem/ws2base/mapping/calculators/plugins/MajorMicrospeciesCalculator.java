/*
 * Computes the major microspecies of a molecule at a requested pH and returns that species as a
 * molecule for post-processing. getPluginInstance sets the pH and the tautomer option before the
 * plugin runs. getResult then only fetches the result molecule, and getCalculatorPlugin throws any
 * error the run recorded.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.MajorMicrospeciesParams;
import beldetia.marvin.calculations.MajorMicrospeciesPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class MajorMicrospeciesCalculator extends SimplePluginFieldCalculator<MajorMicrospeciesPlugin, MajorMicrospeciesParams> {

	public MajorMicrospeciesCalculator() {
		super(MajorMicrospeciesParams.class);
	}

	@Override
	protected AdvancedFieldResult getResult(SimplePluginCalculator<MajorMicrospeciesPlugin> calculator, MajorMicrospeciesParams params, Molecule originalMolecule) throws PluginException {
		MajorMicrospeciesPlugin plugin = calculator.getCalculatorPlugin();
        AdvancedFieldResult result = new AdvancedFieldResult();
        Molecule mol = plugin.getResultMolecule();
        // No scalar fields are added; the molecule under "result" is the only output.
        result.addPostProcessData("result", mol, false);
		return result;
	}
	
	@Override
	protected MajorMicrospeciesPlugin getPluginInstance(MajorMicrospeciesParams params) throws PluginException {
		MajorMicrospeciesPlugin plugin = new MajorMicrospeciesPlugin();
		plugin.setTakeMajorTatomericForm(params.isTakeMajorTautomericForm());
		plugin.setpH(params.getpH());
		return plugin;
	}

}
