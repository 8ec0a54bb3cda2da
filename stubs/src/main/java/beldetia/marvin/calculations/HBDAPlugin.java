/* Stand-in for the chemistry toolkit's hydrogen bond donor/acceptor plugin (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.util.Arrays;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;

/**
 * Donors are N and O atoms with hydrogens, one site per hydrogen. Acceptors are N, O, S and
 * halogen atoms with lone pairs (not the N of an aromatic N-H or N-R), one site per lone pair.
 * With no ionisation model the counts are the same at every pH of the chart.
 */
public class HBDAPlugin extends CalculatorPlugin {

    private double pH = 7.4;
    private double pHLower = 0;
    private double pHUpper = 14;
    private double pHStep = 1;
    private boolean excludeSulfur;
    private boolean excludeHalogens;
    private int donorAtoms;
    private int donorSites;
    private int acceptorAtoms;
    private int acceptorSites;

    public void setpH(double pH) {
        this.pH = pH;
    }

    public double getpH() {
        return pH;
    }

    public void setpHLower(double d) {
        this.pHLower = d;
    }

    public void setpHUpper(double d) {
        this.pHUpper = d;
    }

    public void setpHStep(double d) {
        this.pHStep = d;
    }

    public void setExcludeSulfur(boolean b) {
        this.excludeSulfur = b;
    }

    public void setExcludeHalogens(boolean b) {
        this.excludeHalogens = b;
    }

    public void setMsCalc(boolean b) {
        // no ionisation model: the microspecies is the structure as given
    }

    @Override
    public boolean run() throws PluginException {
        IAtomContainer c = TopologyAnalyserPlugin.prepare(molecule.getContainer(), false);
        donorAtoms = donorSites = acceptorAtoms = acceptorSites = 0;
        for (IAtom atom : c.atoms()) {
            String symbol = atom.getSymbol();
            int implicitHydrogens = atom.getImplicitHydrogenCount() == null ? 0 : atom.getImplicitHydrogenCount();
            int hydrogens = implicitHydrogens;
            int bondOrders = 0;
            for (IBond bond : c.getConnectedBondsList(atom)) {
                hydrogens += "H".equals(bond.getOther(atom).getSymbol()) ? 1 : 0;
                bondOrders += bond.getOrder().numeric();
            }
            if (("N".equals(symbol) || "O".equals(symbol)) && hydrogens > 0) {
                donorAtoms++;
                donorSites += hydrogens;
            }
            int valenceElectrons = "N".equals(symbol) ? 5 : "O".equals(symbol) || "S".equals(symbol) && !excludeSulfur ? 6
                    : symbol.matches("F|Cl|Br|I") && !excludeHalogens ? 7 : 0;
            int charge = atom.getFormalCharge() == null ? 0 : atom.getFormalCharge();
            int lonePairs = (valenceElectrons - bondOrders - implicitHydrogens - charge) / 2;
            boolean pyrroleN = "N".equals(symbol) && atom.isAromatic() && c.getConnectedAtomsCount(atom) + implicitHydrogens == 3;
            if (valenceElectrons > 0 && lonePairs > 0 && !pyrroleN) {
                acceptorAtoms++;
                acceptorSites += lonePairs;
            }
        }
        return true;
    }

    public int getDonorAtomCount() {
        return donorAtoms;
    }

    public int getDonorSiteCount() {
        return donorSites;
    }

    public int getAcceptorAtomCount() {
        return acceptorAtoms;
    }

    public int getAcceptorSiteCount() {
        return acceptorSites;
    }

    /** The pH values of the chart, from the lower to the upper limit by the step. */
    public double[] getpHs() {
        return pKaPlugin.pHRange(pHLower, pHUpper, pHStep);
    }

    public double[] getMsAcceptorCounts() {
        return repeat(acceptorSites);
    }

    public double[] getMsDonorCounts() {
        return repeat(donorSites);
    }

    private double[] repeat(int count) {
        double[] counts = new double[getpHs().length];
        Arrays.fill(counts, count);
        return counts;
    }
}
