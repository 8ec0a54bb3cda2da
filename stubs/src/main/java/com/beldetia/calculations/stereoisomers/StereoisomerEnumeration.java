/* Stand-in for the chemistry toolkit's stereoisomer enumeration: flips the stereocentres and double bonds CDK finds (see README, "Stand-ins"). */
package com.beldetia.calculations.stereoisomers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObject;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.stereo.DoubleBondStereochemistry;
import org.openscience.cdk.stereo.Stereocenters;
import org.openscience.cdk.stereo.TetrahedralChirality;

import beldetia.struc.Molecule;

/**
 * Every combination of configurations of the stereocentres and stereo double bonds that CDK's
 * {@link Stereocenters} finds (those the settings protect keep the input's), each isomer once
 * (by canonical isomeric SMILES, so a meso form comes once).
 */
public class StereoisomerEnumeration implements Iterator<Molecule> {

    private final IAtomContainer container;
    /** Atoms and bonds to flip: bit k of a combination sets the k-th. */
    private final List<IChemObject> flipped = new ArrayList<>();
    private final int maxCount;
    private final Set<String> seen = new HashSet<>();
    private long combination;
    private Molecule next;

    public StereoisomerEnumeration(Molecule mol, StereoisomerSettings settings) {
        container = mol.getContainer();
        maxCount = settings.maxStereoisomerCount;
        Set<IChemObject> given = Collections.newSetFromMap(new IdentityHashMap<>());
        for (IStereoElement<?, ?> element : container.stereoElements()) {
            given.add(element.getFocus());
        }
        Stereocenters centres = Stereocenters.of(container);
        if (settings.types.contains(StereoisomerSettings.StereoisomerType.TETRAHEDRAL)) {
            for (IAtom atom : container.atoms()) {
                int i = container.indexOf(atom);
                if (centres.isStereocenter(i) && centres.elementType(i) == Stereocenters.Type.Tetracoordinate
                        && !(settings.protectTetrahedralStereo && given.contains(atom))) {
                    flipped.add(atom);
                }
            }
        }
        if (settings.types.contains(StereoisomerSettings.StereoisomerType.CISTRANS)) {
            Cycles.markRingAtomsAndBonds(container);
            for (IBond bond : container.bonds()) {
                if (bond.getOrder() == IBond.Order.DOUBLE && !bond.isAromatic() && isStereoEnd(centres, bond, bond.getBegin())
                        && isStereoEnd(centres, bond, bond.getEnd()) && !(settings.protectDoubleBondStereo && given.contains(bond))
                        && !(settings.verify3d && Cycles.smallRingSize(bond, 7) > 0)) {
                    flipped.add(bond);
                }
            }
        }
    }

    private boolean isStereoEnd(Stereocenters centres, IBond bond, IAtom atom) {
        int i = container.indexOf(atom);
        return centres.isStereocenter(i) && centres.elementType(i) == Stereocenters.Type.Tricoordinate && otherBond(bond, atom) != null;
    }

    private static IBond otherBond(IBond bond, IAtom atom) {
        for (IBond other : atom.bonds()) {
            if (other != bond) {
                return other;
            }
        }
        return null;
    }

    /** 2 to the number of flipped atoms and bonds (meso forms counted twice). */
    public int getEstimatedStereoisomerCount() {
        return flipped.size() >= 31 ? Integer.MAX_VALUE : 1 << flipped.size();
    }

    @Override
    public boolean hasNext() {
        while (next == null && seen.size() < maxCount && combination < 1L << Math.min(flipped.size(), 62)) {
            IAtomContainer isomer = isomer(combination++);
            try {
                if (seen.add(new SmilesGenerator(SmiFlavor.Absolute).create(isomer))) {
                    next = new Molecule(isomer);
                }
            } catch (CDKException e) {
                throw new IllegalStateException(e);
            }
        }
        return next != null;
    }

    @Override
    public Molecule next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Molecule isomer = next;
        next = null;
        return isomer;
    }

    private IAtomContainer isomer(long bits) {
        IAtomContainer isomer;
        try {
            isomer = container.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        List<IStereoElement> elements = new ArrayList<>();
        for (IStereoElement<?, ?> element : isomer.stereoElements()) {
            IChemObject focus = element.getFocus();
            IChemObject original = focus instanceof IAtom ? container.getAtom(isomer.indexOf((IAtom) focus))
                    : container.getBond(isomer.indexOf((IBond) focus));
            if (!flipped.contains(original)) {
                elements.add(element);
            }
        }
        for (int k = 0; k < flipped.size(); k++) {
            boolean set = (bits >> k & 1) == 1;
            IChemObject original = flipped.get(k);
            if (original instanceof IAtom) {
                IAtom atom = isomer.getAtom(container.indexOf((IAtom) original));
                List<IAtom> ligands = isomer.getConnectedAtomsList(atom);
                if (ligands.size() == 3) {
                    ligands.add(atom); // the implicit hydrogen
                }
                elements.add(new TetrahedralChirality(atom, ligands.toArray(new IAtom[4]),
                        set ? ITetrahedralChirality.Stereo.CLOCKWISE : ITetrahedralChirality.Stereo.ANTI_CLOCKWISE));
            } else {
                IBond bond = isomer.getBond(container.indexOf((IBond) original));
                elements.add(new DoubleBondStereochemistry(bond, new IBond[]{otherBond(bond, bond.getBegin()), otherBond(bond, bond.getEnd())},
                        set ? IDoubleBondStereochemistry.Conformation.TOGETHER : IDoubleBondStereochemistry.Conformation.OPPOSITE));
            }
        }
        isomer.setStereoElements(elements);
        return isomer;
    }
}
