/* Stand-in for the chemistry toolkit's descriptor generator (see README, "Stand-ins"). */
package com.beldetia.descriptors.common;

import org.openscience.cdk.exception.CDKException;

import beldetia.struc.Molecule;

/**
 * Computes one kind of descriptor of a molecule.
 */
public interface DescriptorGenerator<D> {

    D generateDescriptor(Molecule mol) throws CDKException;
}
