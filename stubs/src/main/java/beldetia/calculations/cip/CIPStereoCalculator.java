/* Stand-in for the chemistry toolkit's CIP stereo calculator: CDK's CIP labels (see README, "Stand-ins"). */
package beldetia.calculations.cip;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.stereo.Stereocenters;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

/**
 * Double bond descriptors of a molecule: CDK's CIP labels (CIPTool) for the double bonds with
 * stereo, WIGGLY or UNKNOWN for the stereogenic ones without.
 */
public class CIPStereoCalculator {

    private CIPStereoCalculator() {
    }

    /**
     * With iupac the labels are E and Z, else seqTrans and seqCis.
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(Molecule mol, boolean iupac) {
        IAtomContainer c = mol.cipLabels();
        List<CIPStereoDescriptorIface> descriptors = new ArrayList<>();
        List<IBond> specified = new ArrayList<>();
        for (IStereoElement<?, ?> element : c.stereoElements()) {
            if (element instanceof IDoubleBondStereochemistry) {
                IBond bond = ((IDoubleBondStereochemistry) element).getStereoBond();
                Object label = bond.getProperty(CDKConstants.CIP_DESCRIPTOR);
                specified.add(bond);
                if ("E".equals(label)) {
                    descriptors.add(descriptor(c, bond, iupac ? CisTransStereoIUPACValue.E : CisTransStereoIUPACValue.seqTrans));
                } else if ("Z".equals(label)) {
                    descriptors.add(descriptor(c, bond, iupac ? CisTransStereoIUPACValue.Z : CisTransStereoIUPACValue.seqCis));
                }
            }
        }
        Stereocenters centres = Stereocenters.of(c);
        for (IBond bond : c.bonds()) {
            if (bond.getOrder() == IBond.Order.DOUBLE && !bond.isAromatic() && !specified.contains(bond)
                    && centres.isStereocenter(c.indexOf(bond.getBegin())) && centres.isStereocenter(c.indexOf(bond.getEnd()))) {
                descriptors.add(descriptor(c, bond, isWiggly(c, bond) ? CisTransStereoIUPACValue.WIGGLY : CisTransStereoIUPACValue.UNKNOWN));
            }
        }
        return descriptors;
    }

    private static boolean isWiggly(IAtomContainer c, IBond bond) {
        boolean wiggly = bond.getStereo() == IBond.Stereo.E_OR_Z;
        for (IAtom end : new IAtom[] {bond.getBegin(), bond.getEnd()}) {
            for (IBond b : c.getConnectedBondsList(end)) {
                wiggly |= b.getStereo() == IBond.Stereo.UP_OR_DOWN || b.getStereo() == IBond.Stereo.UP_OR_DOWN_INVERTED;
            }
        }
        return wiggly;
    }

    /** One part per double bond atom, its ligands being its other neighbours. */
    private static CIPStereoDescriptorIface descriptor(IAtomContainer c, IBond bond, CisTransStereoIUPACValue value) {
        StereoActivePart[] parts = new StereoActivePart[2];
        IAtom[] ends = {bond.getBegin(), bond.getEnd()};
        for (int k = 0; k < 2; k++) {
            List<IAtom> ligands = c.getConnectedAtomsList(ends[k]);
            ligands.remove(ends[1 - k]);
            int[] indices = new int[ligands.size()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = c.indexOf(ligands.get(i));
            }
            parts[k] = new StereoActivePart(c.indexOf(ends[k]), indices);
        }
        return new CIPStereoDescriptorIface() {
            @Override
            public CIPType getType() {
                return CIPType.CISTRANS;
            }

            @Override
            public CIPValue getStereoValue() {
                return value;
            }

            @Override
            public StereoActivePart[] getStereoActiveParts() {
                return parts;
            }
        };
    }
}
