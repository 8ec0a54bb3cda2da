/*
 * Computes molecular polarizability and, when 3D geometry is requested, its three principal
 * components along with a 3D-cleaned molecule for display. getPluginInstance sets the geometry
 * mode, and sets a pH only when major microspecies are wanted. getResult then reads values from
 * the run plugin, whose errors getCalculatorPlugin rethrows.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.calculations.clean.Cleaner;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.PolarizabilityParams;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.marvin.calculations.PolarizabilityPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolarizabilityCalculator extends SimplePluginFieldCalculator<PolarizabilityPlugin, PolarizabilityParams> {
    
    private static final Logger LOG = LoggerFactory.getLogger(PolarizabilityCalculator.class);

    public PolarizabilityCalculator() {
        super(PolarizabilityParams.class);
    }

    @Override
    protected AdvancedFieldResult getResult(SimplePluginCalculator<PolarizabilityPlugin> calculator, PolarizabilityParams params, Molecule originalMolecule) throws PluginException {
        PolarizabilityPlugin plugin = calculator.getCalculatorPlugin();
        AdvancedFieldResult result = new AdvancedFieldResult();
        double molPolarizability = plugin.getMolPolarizability();
        result.put("molecularPolarizability", molPolarizability, FieldType.DOUBLE);
        if (params.isGeom3D()) {
            // In 3D mode the displayed molecule is built from originalMolecule through
            // cloneMoleculeWithDocument and Cleaner.clean, not taken from the plugin's result
            // molecule.
            Molecule mol = originalMolecule.cloneMoleculeWithDocument();
            Cleaner.clean(mol, 3, "S3");
            result.addPostProcessData("result", mol, new DisplayOptions("detailPrimary3D"), false);
            double[] principalPolarizabilityComponents = plugin.getPrincipalPolarizabilityComponents();
            // Indexes 0 to 2 are stored as a(xx), a(yy) and a(zz), so the array must hold at least
            // three entries.
            result.put("a(xx)", principalPolarizabilityComponents[0], FieldType.DOUBLE);
            result.put("a(yy)", principalPolarizabilityComponents[1], FieldType.DOUBLE);
            result.put("a(zz)", principalPolarizabilityComponents[2], FieldType.DOUBLE);
        } else {
            // In 2D mode the plugin's own result molecule is shown, and no principal components
            // are added.
            Molecule mol = plugin.getResultMolecule();
            result.addPostProcessData("result", mol, false);
        }
        return result;
    }

    @Override
    protected PolarizabilityPlugin getPluginInstance(PolarizabilityParams params) throws PluginException {
        PolarizabilityPlugin plugin = new PolarizabilityPlugin();
        plugin.setGeom3D(params.isGeom3D());
        // Without this flag no pH is set at all, so the plugin keeps its own pH setting.
        if (params.isTakeMajorMicrospecies()) {
            plugin.setpH(params.getpH());
        }
        return plugin;
    }

}
