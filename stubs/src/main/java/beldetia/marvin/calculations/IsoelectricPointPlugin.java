/* Stand-in for the chemistry toolkit's isoelectric point plugin: net charge over pH from the pKa stand-in (see README, "Stand-ins"). */
package beldetia.marvin.calculations;

import java.util.Arrays;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;

/**
 * The net charge falls as the pH rises; the isoelectric point is where it crosses 0 within the
 * pH range, found by bisection. NaN when it does not cross.
 */
public class IsoelectricPointPlugin extends CalculatorPlugin {

    private final pKaPlugin pKa = new pKaPlugin();

    @Override
    public boolean run() throws PluginException {
        pKa.setMolecule(molecule);
        return pKa.run();
    }

    public double getpI() {
        double[] pHs = getpHs();
        double low = pHs[0];
        double high = pHs[pHs.length - 1];
        if (!(pKa.getNetCharge(low) > 0 && pKa.getNetCharge(high) < 0)) {
            return Double.NaN;
        }
        while (high - low > 1e-6) {
            double mid = (low + high) / 2;
            if (pKa.getNetCharge(mid) > 0) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (low + high) / 2;
    }

    /** Net charge at each pH of {@link #getpHs()}. */
    public double[] getChargeDistribution() {
        return Arrays.stream(getpHs()).map(pKa::getNetCharge).toArray();
    }

    public double[] getpHs() {
        return pKa.getpHs();
    }

    public void setpHStep(double d) {
        pKa.setpHStep(d);
    }
}
