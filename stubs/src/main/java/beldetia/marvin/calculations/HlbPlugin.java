/* Stand-in for the chemistry toolkit's HLB plugin: Griffin's mass ratio and Davies' group numbers (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.io.IOException;

import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;

/**
 * Hydrophilic-lipophilic balance. Griffin: 20 times the mass of the N and O atoms with their
 * hydrogens over the whole mass. Davies: 7 plus the group numbers of the groups found by SMARTS.
 * The HLB value is the mean of the two.
 */
public class HlbPlugin extends CalculatorPlugin {

    /** Davies groups, each counted once per first atom. */
    private static final String[] DAVIES_SMARTS = {
        "[OX1-]S(=O)(=O)O",                                      // sulfate salt
        "[OX1-][CX3]=O",                                         // carboxylate salt
        "[NX3H0;!$(N-a);!$(N-[#6]=[!#6])]([#6])([#6])[#6]",      // tertiary amine
        "[OX2]([#6])[CX3]=O",                                    // ester
        "[OX2H1][CX3]=O",                                        // carboxylic acid
        "[OX2H1][CX4,c]",                                        // hydroxyl
        "[OX2]([CX4,c])[CX4,c]",                                 // ether
        "[$([CX4;!H0]),$([CX3;!H0]=[#6])]"                       // CH, CH2, CH3, =CH-
    };
    private static final double[] DAVIES_NUMBERS = {38.7, 19.1, 9.4, 2.4, 2.1, 1.9, 1.3, -0.475};

    private double griffin;
    private double davies;

    /**
     * Makes plugins.
     */
    public static class Builder {

        public static HlbPlugin createNew() {
            return new HlbPlugin();
        }
    }

    @Override
    public boolean run() throws PluginException {
        IAtomContainer c = AtomContainerManipulator.suppressHydrogens(pKaPlugin.copy(molecule.getContainer()));
        try {
            Isotopes isotopes = Isotopes.getInstance();
            double hydrogen = isotopes.getNaturalMass(1);
            double hydrophilic = 0;
            double total = 0;
            for (IAtom atom : c.atoms()) {
                double mass = isotopes.getNaturalMass(atom.getAtomicNumber()) + atom.getImplicitHydrogenCount() * hydrogen;
                total += mass;
                hydrophilic += atom.getAtomicNumber() == 7 || atom.getAtomicNumber() == 8 ? mass : 0;
            }
            griffin = 20 * hydrophilic / total;
        } catch (IOException e) {
            throw new PluginException("No atomic masses: " + e.getMessage(), e);
        }
        davies = 7;
        for (int g = 0; g < DAVIES_SMARTS.length; g++) {
            davies += DAVIES_NUMBERS[g] * SmartsPattern.create(DAVIES_SMARTS[g]).matchAll(c).uniqueAtoms().count();
        }
        return true;
    }

    public double getGriffinHlbValue() {
        return griffin;
    }

    public double getDaviesHlbValue() {
        return davies;
    }

    public double getHlbValue() {
        return (griffin + davies) / 2;
    }
}
