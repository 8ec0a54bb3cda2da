/* Stand-in for the chemistry toolkit's binary fingerprint (see README, "Stand-ins"). */
package com.beldetia.descriptors.common;

import java.util.BitSet;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.fingerprint.IFingerprinter;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import beldetia.struc.Molecule;

/**
 * A bit vector packed into ints: bit i is bit (i % 32) of int i / 32.
 */
public class BinaryVectorDescriptor {

    private final int[] fp;

    public BinaryVectorDescriptor(BitSet bits, int length) {
        fp = new int[(length + 31) / 32];
        for (int i = bits.nextSetBit(0); i >= 0 && i < length; i = bits.nextSetBit(i + 1)) {
            fp[i / 32] |= 1 << (i % 32);
        }
    }

    /**
     * The fingerprint of a copy of the molecule with CDK atom types and aromaticity.
     */
    public static BinaryVectorDescriptor of(IFingerprinter fingerprinter, Molecule mol) throws CDKException {
        IAtomContainer c;
        try {
            c = mol.getContainer().clone();
        } catch (CloneNotSupportedException e) {
            throw new CDKException(e.getMessage(), e);
        }
        AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(c);
        Aromaticity.cdkLegacy().apply(c);
        return new BinaryVectorDescriptor(fingerprinter.getBitFingerprint(c).asBitSet(), fingerprinter.getSize());
    }

    public int[] getFP() {
        return fp;
    }
}
