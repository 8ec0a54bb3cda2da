/* Stand-in for the chemistry toolkit's ECFP settings: CDK's circular fingerprint (see README, "Stand-ins"). */
package com.beldetia.descriptors.fingerprints.ecfp;

import org.openscience.cdk.fingerprint.CircularFingerprinter;

import com.beldetia.descriptors.common.BinaryVectorDescriptor;
import com.beldetia.descriptors.common.DescriptorGenerator;

/**
 * Extended-connectivity fingerprint settings, read from JSON: length (bits) and diameter (0, 2, 4
 * or 6 bonds).
 */
public class EcfpParameters {

    private int length = 1024;
    private int diameter = 4;

    public DescriptorGenerator<BinaryVectorDescriptor> getDescriptorGenerator() {
        int[] classes = {CircularFingerprinter.CLASS_ECFP0, CircularFingerprinter.CLASS_ECFP2, CircularFingerprinter.CLASS_ECFP4, CircularFingerprinter.CLASS_ECFP6};
        if (diameter < 0 || diameter > 6 || diameter % 2 != 0) {
            throw new IllegalArgumentException("ECFP diameter must be 0, 2, 4 or 6, not " + diameter);
        }
        int type = classes[diameter / 2];
        return mol -> BinaryVectorDescriptor.of(new CircularFingerprinter(type, length), mol);
    }
}
