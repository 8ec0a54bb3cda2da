/* Stand-in for the chemistry toolkit's pKa plugin: a table of acidic and basic groups found by SMARTS (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * pKa values from a table of ionisable groups, each found by SMARTS and given a typical pKa. The
 * groups are taken as independent, so the share of each microspecies at a pH is the product of
 * the Henderson-Hasselbalch shares of its groups. The logD, isoelectric point, major microspecies
 * and solubility stand-ins run this plugin for their ionisation.
 */
public class pKaPlugin extends CalculatorPlugin {

    /** Group SMARTS: the first atom is the one that gives or takes the proton, in either state. */
    private static final String[] GROUP_SMARTS = {
        "[$([OX2H1]),$([OX1-])]-[CX3]=O",                                   // carboxylic acid
        "[$([OX2H1]),$([OX1-])]-c",                                         // phenol
        "[N;!$(N-a);!$(N~[!#6;!#1]);!$(N-[#6]=[!#6]);$([NX3]),$([NX4+;!H0])]", // aliphatic amine
        "[N;$(N-a);!$(N~[!#6;!#1]);!$(N-[#6]=[!#6]);$([NX3]),$([NX4+;!H0])]",  // aniline
        "[$([nX2]),$([nX3H1+])]"                                            // pyridine-type nitrogen
    };
    private static final double[] GROUP_PKA = {4.5, 10.0, 10.0, 4.6, 5.2};
    private static final boolean[] GROUP_ACIDIC = {true, true, false, false, false};

    /** Above this many groups the species are told apart by charge only. */
    private static final int MAX_MICROSPECIES_GROUPS = 8;
    /** How much less than the neutral form an ionised form is taken to count (partition, solubility). */
    private static final double ION_SHARE = 1e-4;

    /** An ionisable group: its atom in the neutral form, its pKa, and whether it gives a proton. */
    private static final class Site {
        final int atom;
        final double pKa;
        final boolean acidic;

        Site(int atom, double pKa, boolean acidic) {
            this.atom = atom;
            this.pKa = pKa;
            this.acidic = acidic;
        }
    }

    private double pHLower = 0;
    private double pHUpper = 14;
    private double pHStep = 0.5;
    private double basicpKaLowerLimit = -10;
    private double acidicpKaUpperLimit = 20;
    private IAtomContainer neutral;
    private final List<Site> sites = new ArrayList<>();
    private int fixedCharge;

    /**
     * Finds the groups on a hydrogen-suppressed copy of the molecule and sets them all neutral.
     */
    @Override
    public boolean run() throws PluginException {
        neutral = AtomContainerManipulator.suppressHydrogens(copy(molecule.getContainer()));
        sites.clear();
        Set<Integer> taken = new HashSet<>();
        for (int g = 0; g < GROUP_SMARTS.length; g++) {
            boolean inLimits = GROUP_ACIDIC[g] ? GROUP_PKA[g] <= acidicpKaUpperLimit : GROUP_PKA[g] >= basicpKaLowerLimit;
            for (int[] match : SmartsPattern.create(GROUP_SMARTS[g]).matchAll(neutral).uniqueAtoms()) {
                if (inLimits && taken.add(match[0])) {
                    sites.add(new Site(match[0], GROUP_PKA[g], GROUP_ACIDIC[g]));
                }
            }
        }
        for (Site site : sites) {
            setIonised(neutral, site, false);
        }
        fixedCharge = AtomContainerManipulator.getTotalFormalCharge(neutral);
        return true;
    }

    private static void setIonised(IAtomContainer container, Site site, boolean ionised) {
        IAtom atom = container.getAtom(site.atom);
        int charge = ionised ? (site.acidic ? -1 : 1) : 0;
        // a proton more or less: the hydrogen count follows the charge
        atom.setImplicitHydrogenCount(atom.getImplicitHydrogenCount() + charge - atom.getFormalCharge());
        atom.setFormalCharge(charge);
    }

    /** Share of the group in its ionised form at the pH (Henderson-Hasselbalch). */
    private static double ionisedShare(Site site, double pH) {
        return 1 / (1 + Math.pow(10, site.acidic ? site.pKa - pH : pH - site.pKa));
    }

    /**
     * Macro pKa values: type -1 the acidic ones from the most acidic, 1 the basic ones from the
     * most basic.
     */
    public double[] getMacropKaValues(int type) {
        return sites.stream().filter(s -> s.acidic == (type < 0)).map(s -> s.pKa)
                .sorted(type < 0 ? Comparator.<Double>naturalOrder() : Comparator.<Double>reverseOrder())
                .mapToDouble(Double::doubleValue).toArray();
    }

    public double[] getpHs() {
        return pHRange(pHLower, pHUpper, pHStep);
    }

    /** The pH values from the lower to the upper limit by the step. */
    static double[] pHRange(double pHLower, double pHUpper, double pHStep) {
        int n = (int) Math.floor((pHUpper - pHLower) / pHStep + 1e-9) + 1;
        double[] pHs = new double[n];
        for (int i = 0; i < n; i++) {
            pHs[i] = pHLower + i * pHStep;
        }
        return pHs;
    }

    /** Too many groups to list every microspecies: species are then macrospecies by charge. */
    public boolean isOverflowCalculation() {
        return sites.size() > MAX_MICROSPECIES_GROUPS;
    }

    /** Microspecies i ionises the groups whose bits are set in i; macrospecies i has charge i above the lowest. */
    public int getMsCount() {
        return isOverflowCalculation() ? sites.size() + 1 : 1 << sites.size();
    }

    /** Percentage of each species at each pH of {@link #getpHs()}. */
    public double[][] getMsDistributions() {
        double[] pHs = getpHs();
        double[][] distributions = new double[getMsCount()][pHs.length];
        for (int k = 0; k < pHs.length; k++) {
            double[] shares = isOverflowCalculation() ? chargeShares(pHs[k]) : microspeciesShares(pHs[k]);
            for (int i = 0; i < shares.length; i++) {
                distributions[i][k] = 100 * shares[i];
            }
        }
        return distributions;
    }

    private double[] microspeciesShares(double pH) {
        double[] shares = new double[getMsCount()];
        for (int i = 0; i < shares.length; i++) {
            shares[i] = 1;
            for (int s = 0; s < sites.size(); s++) {
                double ionised = ionisedShare(sites.get(s), pH);
                shares[i] *= (i >> s & 1) == 1 ? ionised : 1 - ionised;
            }
        }
        return shares;
    }

    /** Share of each net charge, from the lowest ({@link #getMacroSpeciesCharge(int)} of 0) up. */
    private double[] chargeShares(double pH) {
        int acids = (int) sites.stream().filter(s -> s.acidic).count();
        double[] shares = new double[sites.size() + 1];
        shares[acids] = 1;
        for (Site site : sites) {
            double ionised = ionisedShare(site, pH);
            double[] next = new double[shares.length];
            for (int j = 0; j < shares.length; j++) {
                next[j] += shares[j] * (1 - ionised);
                if (shares[j] > 0) {
                    next[site.acidic ? j - 1 : j + 1] += shares[j] * ionised;
                }
            }
            shares = next;
        }
        return shares;
    }

    public int getMacroSpeciesCharge(int i) {
        return fixedCharge - (int) sites.stream().filter(s -> s.acidic).count() + i;
    }

    public Molecule getMsMolecule(int i) {
        IAtomContainer species = copy(neutral);
        for (int s = 0; s < sites.size(); s++) {
            setIonised(species, sites.get(s), (i >> s & 1) == 1);
        }
        return new Molecule(species);
    }

    /** The neutral form with each group's pKa as its atom's label. */
    @Override
    public Molecule getResultMolecule() {
        Molecule result = new Molecule(copy(neutral));
        for (Site site : sites) {
            result.getAtom(site.atom).setExtraLabel(String.format(Locale.ROOT, "%." + doublePrecision + "f", site.pKa));
        }
        return result;
    }

    /** Hydrogen-suppressed copy of the molecule with every group neutral. */
    public IAtomContainer getNeutralForm() {
        return copy(neutral);
    }

    /** The form at the pH: each group ionised where that is its major state. */
    public IAtomContainer getMajorMicrospecies(double pH) {
        IAtomContainer species = copy(neutral);
        for (Site site : sites) {
            setIonised(species, site, ionisedShare(site, pH) > 0.5);
        }
        return species;
    }

    /** Mean net charge at the pH. */
    public double getNetCharge(double pH) {
        double charge = fixedCharge;
        for (Site site : sites) {
            charge += (site.acidic ? -1 : 1) * ionisedShare(site, pH);
        }
        return charge;
    }

    /**
     * log10 of how much the ionisation at the pH lowers what the neutral form alone would give
     * (partition or solubility); ionised forms count {@value #ION_SHARE} of the neutral one.
     */
    public double getLogNeutralShare(double pH) {
        double neutralShare = 1;
        for (Site site : sites) {
            neutralShare *= 1 - ionisedShare(site, pH);
        }
        return Math.log10(neutralShare + ION_SHARE * (1 - neutralShare));
    }

    /**
     * A clone without the original's properties: CDK's substructure matcher keeps a cache there
     * that points at the original's bonds.
     */
    static IAtomContainer copy(IAtomContainer container) {
        try {
            IAtomContainer copy = container.clone();
            copy.setProperties(Collections.emptyMap());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setpHLower(double d) {
        pHLower = d;
    }

    public void setpHUpper(double d) {
        pHUpper = d;
    }

    public void setpHStep(double d) {
        pHStep = d;
    }

    public void setBasicpKaLowerLimit(double d) {
        basicpKaLowerLimit = d;
    }

    public void setAcidicpKaUpperLimit(double d) {
        acidicpKaUpperLimit = d;
    }

    // Not modelled by the group table: temperature, micro/macro mode, prefixes, tautomers and
    // explicit hydrogens leave the answer as it is.

    public void setTemperature(double t) {
    }

    public void setMicropKaCalc(boolean b) {
    }

    public void setpKaPrefixType(int type) {
    }

    public void setConsiderTautomerization(boolean b) {
    }

    public void setKeepExplicitHydrogens(boolean b) {
    }
}
