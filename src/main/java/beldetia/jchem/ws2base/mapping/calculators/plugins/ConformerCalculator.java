/*
 * Generates conformers with a ConformerPlugin configured from ConformerParams and adds each
 * generated structure, with its energy, to the result. getPluginInstance sets the diversity, the
 * conformer count and the time limit. getResult walks the plugin's result types after the plugin
 * has run.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.ConformerParams;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.ConformerPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConformerCalculator extends SimplePluginFieldCalculator<ConformerPlugin, ConformerParams> {
    private static final Logger LOG = LoggerFactory.getLogger(ConformerCalculator.class);

    public ConformerCalculator() {
        super(ConformerParams.class);
    }

    @Override
    protected ConformerPlugin getPluginInstance(ConformerParams params) throws PluginException {
        ConformerPlugin plugin = new ConformerPlugin();
        plugin.setDiversity(params.getDiversity());
        plugin.setMaxNumberOfConformers(params.getMaxNumberOfConformers());
        plugin.setTimelimit(params.getTimeLimitSeconds());
        // MMFF94 is switched on for every request, because ConformerParams has no setting for it.
        plugin.setMMFF94(true);

        return plugin;
    }

    @Override
    protected AdvancedFieldResult getResult(SimplePluginCalculator<ConformerPlugin> calculator, ConformerParams params, Molecule originalMolecule) throws PluginException {
        AdvancedFieldResult result = new AdvancedFieldResult();

        ConformerPlugin plugin = calculator.getCalculatorPlugin();

        DisplayOptions displayOptions = new DisplayOptions("detailPrimary3D");

        // Only entries whose type is "structures" produce output, and every other type is skipped.
        for(int i = 0; i < plugin.getResultCount(); i++){
            Object type = plugin.getResultTypes()[i];

            if("structures".equals(type)) {
                // The counter pairs the n-th molecule of the array with getEnergy(n), so the first
                // conformer reads getEnergy(0) and the second reads getEnergy(1); the counter
                // restarts for each structures entry.
                int structureIndex = 0;
                for(Molecule m: (Molecule[]) plugin.getResult(type,i)) {
                    AdvancedFieldResult additional = new AdvancedFieldResult();
                    additional.put("energy", plugin.getEnergy(structureIndex++), FieldType.DOUBLE);
                    // Every conformer goes under the same "result" key with the detailPrimary3D
                    // display options, and its energy is attached as a nested DOUBLE field.
                    result.addPostProcessData("result", m, displayOptions, additional, true);
                }
            }
        }

        return result;
    }
}
