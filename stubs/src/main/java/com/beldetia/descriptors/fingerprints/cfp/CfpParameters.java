/* Stand-in for the chemistry toolkit's chemical (path) fingerprint settings: CDK's path fingerprint (see README, "Stand-ins"). */
package com.beldetia.descriptors.fingerprints.cfp;

import org.openscience.cdk.fingerprint.Fingerprinter;

import com.beldetia.descriptors.common.BinaryVectorDescriptor;
import com.beldetia.descriptors.common.DescriptorGenerator;

/**
 * Path fingerprint settings, read from JSON: length (bits) and bondCount (the longest path hashed).
 */
public class CfpParameters {

    private int length = 1024;
    private int bondCount = 7;

    public DescriptorGenerator<BinaryVectorDescriptor> getDescriptorGenerator() {
        return mol -> BinaryVectorDescriptor.of(new Fingerprinter(length, bondCount), mol);
    }
}
