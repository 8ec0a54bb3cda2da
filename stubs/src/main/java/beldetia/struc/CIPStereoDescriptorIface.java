/* Stand-in for the chemistry toolkit's CIP stereo descriptor (see README, "Stand-ins"). */
package beldetia.struc;

/**
 * A CIP stereo label and the atoms it is about.
 */
public interface CIPStereoDescriptorIface {

    CIPType getType();

    CIPValue getStereoValue();

    StereoActivePart[] getStereoActiveParts();

    enum CIPType {
        CISTRANS
    }

    interface CIPValue {

        /**
         * Double bond labels: E and Z (IUPAC), seqTrans and seqCis (the same as sequence rule
         * names), WIGGLY for a bond drawn as either, UNKNOWN for a stereogenic bond left unspecified.
         */
        enum CisTransStereoIUPACValue implements CIPValue {
            seqCis, E, seqTrans, Z, WIGGLY, UNKNOWN
        }
    }
}
