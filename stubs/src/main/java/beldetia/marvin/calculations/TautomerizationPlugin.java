/* Stand-in for the chemistry toolkit's tautomerization plugin: 1,3 hydrogen shifts found by SMARTS (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * Tautomers reached from the molecule by 1,3 hydrogen shifts (keto/enol, amide/imidic acid,
 * imine/enamine), outside aromatic rings. A tautomer weighs 10^score, where each C=O scores 4 and
 * each C=N or C=S 2; the dominant distribution is the weights in percent. The major tautomer is
 * the heaviest (the first found among equals); the canonical (and generic) form is the heaviest
 * with the first canonical SMILES among equals, so it does not depend on the input tautomer.
 */
public class TautomerizationPlugin extends CalculatorPlugin {

    /** The hydrogen moves from the first atom to the third; "-" and "=" match no aromatic bond. */
    private static final String[] SHIFT_SMARTS = {
        "[#7,#8,#16;!H0;+0]-[#6]=[#6,#7,#8,#16;+0]",
        "[#6;!H0;+0]-[#6]=[#7,#8,#16;+0]"
    };

    private enum Mode { ALL, GENERIC, MAJOR, CANONICAL, DOMINANT }

    private Mode mode = Mode.ALL;
    private int maxPathLength = Integer.MAX_VALUE;
    private int maxStructureCount = 100;
    private double pH = Double.NaN;
    private final List<IAtomContainer> structures = new ArrayList<>();
    private final List<Double> weights = new ArrayList<>();
    private String remark;

    @Override
    public boolean run() throws PluginException {
        Map<String, IAtomContainer> found = tautomers(AtomContainerManipulator.suppressHydrogens(pKaPlugin.copy(molecule.getContainer())));
        List<String> keys = new ArrayList<>(found.keySet());
        Comparator<String> byWeight = Comparator.comparingDouble(k -> weight(found.get(k)));
        if (mode == Mode.MAJOR) {
            keys = Collections.singletonList(Collections.max(keys, byWeight));
        } else if (mode == Mode.CANONICAL || mode == Mode.GENERIC) {
            keys = Collections.singletonList(Collections.max(keys, byWeight.thenComparing(Comparator.reverseOrder())));
        }
        structures.clear();
        weights.clear();
        for (String key : keys) {
            IAtomContainer tautomer = found.get(key);
            weights.add(weight(tautomer));
            if (!Double.isNaN(pH)) {
                pKaPlugin pKa = new pKaPlugin();
                pKa.setMolecule(new Molecule(tautomer));
                pKa.run();
                tautomer = pKa.getMajorMicrospecies(pH);
            }
            structures.add(tautomer);
        }
        return true;
    }

    /** Breadth first from the start, by canonical SMILES, up to the path length and count. */
    private Map<String, IAtomContainer> tautomers(IAtomContainer start) throws PluginException {
        List<SmartsPattern> shifts = new ArrayList<>();
        for (String smarts : SHIFT_SMARTS) {
            shifts.add(SmartsPattern.create(smarts));
        }
        Map<String, IAtomContainer> found = new LinkedHashMap<>();
        found.put(smiles(start), start);
        List<IAtomContainer> frontier = Collections.singletonList(start);
        remark = null;
        for (int depth = 0; depth < maxPathLength && !frontier.isEmpty(); depth++) {
            List<IAtomContainer> next = new ArrayList<>();
            for (IAtomContainer tautomer : frontier) {
                for (SmartsPattern shift : shifts) {
                    for (int[] match : shift.matchAll(tautomer)) {
                        IAtomContainer shifted = shift(tautomer, match);
                        String key = smiles(shifted);
                        if (!found.containsKey(key)) {
                            if (found.size() >= maxStructureCount) {
                                remark = "Tautomer generation stopped at " + maxStructureCount + " structures";
                                return found;
                            }
                            found.put(key, shifted);
                            next.add(shifted);
                        }
                    }
                }
            }
            frontier = next;
        }
        return found;
    }

    private static IAtomContainer shift(IAtomContainer tautomer, int[] match) {
        IAtomContainer copy = pKaPlugin.copy(tautomer);
        IAtom from = copy.getAtom(match[0]);
        IAtom to = copy.getAtom(match[2]);
        from.setImplicitHydrogenCount(from.getImplicitHydrogenCount() - 1);
        to.setImplicitHydrogenCount(to.getImplicitHydrogenCount() + 1);
        copy.getBond(from, copy.getAtom(match[1])).setOrder(IBond.Order.DOUBLE);
        copy.getBond(copy.getAtom(match[1]), to).setOrder(IBond.Order.SINGLE);
        return copy;
    }

    private static String smiles(IAtomContainer container) throws PluginException {
        try {
            return new SmilesGenerator(SmiFlavor.Canonical).create(container);
        } catch (CDKException e) {
            throw new PluginException(e.getMessage(), e);
        }
    }

    private static double weight(IAtomContainer tautomer) {
        int score = 0;
        for (IBond bond : tautomer.bonds()) {
            if (bond.getOrder() == IBond.Order.DOUBLE && !bond.isAromatic()) {
                String pair = bond.getBegin().getSymbol() + bond.getEnd().getSymbol();
                score += pair.matches("CO|OC") ? 4 : pair.matches("CN|NC|CS|SC") ? 2 : 0;
            }
        }
        return Math.pow(10, score);
    }

    public String getRemark() {
        return remark;
    }

    public int getStructureCount() {
        return structures.size();
    }

    public Molecule getStructure(int i) throws PluginException {
        if (i < 0 || i >= structures.size()) {
            throw new PluginException("No tautomer " + i);
        }
        return new Molecule(structures.get(i));
    }

    /** Percentage of tautomer i among those returned. */
    public double getDominantTautomerDistribution(int i) {
        return 100 * weights.get(i) / weights.stream().mapToDouble(Double::doubleValue).sum();
    }

    public void setTakeGenericTautomer(boolean b) {
        if (b) {
            mode = Mode.GENERIC;
        }
    }

    public void setTakeMajorTautomer(boolean b) {
        if (b) {
            mode = Mode.MAJOR;
        }
    }

    public void setTakeCanonicalForm(boolean b) {
        if (b) {
            mode = Mode.CANONICAL;
        }
    }

    public void setDominantTautomerDistributionCalculation(boolean b) {
        if (b) {
            mode = Mode.DOMINANT;
        }
    }

    public void setMaximumTautomerizationPathLength(int n) {
        maxPathLength = n;
    }

    /** NaN leaves the structures neutral; otherwise each is taken at its major microspecies. */
    public void setpH(double pH) {
        this.pH = pH;
    }

    public void setMaxStructureCount(int n) {
        maxStructureCount = n;
    }

    // Not modelled by the shift rules: these leave the answer as it is (charged atoms and
    // aromatic bonds are never shifted).

    public void setNormalTautomerGenerationMode(boolean b) {
    }

    public void setProtectAromaticity(boolean b) {
    }

    public void setProtectCharge(boolean b) {
    }

    public void setExcludeAntiAromaticCompounds(boolean b) {
    }

    public void setProtectDoubleBondStereo(boolean b) {
    }

    public void setProtectAllTetrahedralStereoCenters(boolean b) {
    }

    public void setProtectLabeledTetrahedralStereoCenters(boolean b) {
    }

    public void setProtectEsterGroups(boolean b) {
    }

    public void setRingChainTautomerizationAllowed(boolean b) {
    }
}
