/* Stand-in for the chemistry toolkit's automatic atom mapper: pairs atoms by element and bonds (see README, "Stand-ins"). */
package com.beldetia.mapper;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IReaction;

/**
 * Maps reactions by pairing reactant and product atoms: first atoms of the same element with
 * the same bonded neighbours (element and bond order), which count as unchanged, then the
 * remaining atoms of the same element, which count as changing. Paired atoms are numbered 1, 2,
 * ... in the CDK atom-atom mapping property; all other atoms lose their map number.
 */
public final class AutoMapper implements Mapper {

    /**
     * Mapping settings.
     */
    public static class Options {

        private MappingStyle mappingStyle = MappingStyle.COMPLETE;

        public void setMappingStyle(MappingStyle style) {
            this.mappingStyle = style;
        }
    }

    private AutoMapper() {
    }

    /**
     * Maps each reaction in place; molecules that are not reactions are skipped.
     */
    public static void mapReaction(Options options, Molecule[] reactions) {
        for (Molecule mol : reactions) {
            if (mol.isReaction()) {
                map(mol.getReaction(), options.mappingStyle);
            }
        }
    }

    private static void map(IReaction reaction, MappingStyle style) {
        List<IAtom> reactantAtoms = atoms(reaction.getReactants());
        List<IAtom> productAtoms = atoms(reaction.getProducts());
        List<IAtom> reactantsLeft = new ArrayList<>(reactantAtoms);
        List<IAtom> productsLeft = new ArrayList<>(productAtoms);
        Map<IAtom, IAtom> unchanged = pair(reaction.getReactants(), reactantsLeft, reaction.getProducts(), productsLeft, true);
        Map<IAtom, IAtom> changing = pair(reaction.getReactants(), reactantsLeft, reaction.getProducts(), productsLeft, false);
        for (IAtom atom : reactantAtoms) {
            atom.removeProperty(CDKConstants.ATOM_ATOM_MAPPING);
        }
        for (IAtom atom : productAtoms) {
            atom.removeProperty(CDKConstants.ATOM_ATOM_MAPPING);
        }
        Map<IAtom, IAtom> mapped = new LinkedHashMap<>();
        if (style != MappingStyle.CHANGING) {
            mapped.putAll(unchanged);
        }
        if (style != MappingStyle.MATCHING) {
            mapped.putAll(changing);
        }
        int number = 0;
        for (IAtom reactant : reactantAtoms) {
            IAtom product = mapped.get(reactant);
            if (product != null) {
                number++;
                reactant.setProperty(CDKConstants.ATOM_ATOM_MAPPING, number);
                product.setProperty(CDKConstants.ATOM_ATOM_MAPPING, number);
            }
        }
    }

    /**
     * Pairs the atoms not yet paired (those in the given lists, which shrink), either by element
     * and neighbours or by element only.
     */
    private static Map<IAtom, IAtom> pair(IAtomContainerSet reactants, List<IAtom> reactantAtoms,
            IAtomContainerSet products, List<IAtom> productAtoms, boolean sameNeighbours) {
        Map<IAtom, IAtom> pairs = new LinkedHashMap<>();
        for (IAtom reactant : new ArrayList<>(reactantAtoms)) {
            String key = sameNeighbours ? signature(reactants, reactant) : reactant.getSymbol();
            for (IAtom product : productAtoms) {
                if (key.equals(sameNeighbours ? signature(products, product) : product.getSymbol())) {
                    pairs.put(reactant, product);
                    productAtoms.remove(product);
                    reactantAtoms.remove(reactant);
                    break;
                }
            }
        }
        return pairs;
    }

    private static List<IAtom> atoms(IAtomContainerSet set) {
        List<IAtom> atoms = new ArrayList<>();
        for (IAtomContainer container : set.atomContainers()) {
            for (IAtom atom : container.atoms()) {
                atoms.add(atom);
            }
        }
        return atoms;
    }

    /**
     * Element, implicit hydrogens and the sorted neighbour elements with bond orders.
     */
    private static String signature(IAtomContainerSet set, IAtom atom) {
        List<String> neighbours = new ArrayList<>();
        for (IAtomContainer container : set.atomContainers()) {
            if (container.contains(atom)) {
                for (IBond bond : container.getConnectedBondsList(atom)) {
                    neighbours.add(bond.getOther(atom).getSymbol() + (bond.isAromatic() ? ":" : bond.getOrder().numeric()));
                }
            }
        }
        Collections.sort(neighbours);
        return atom.getSymbol() + atom.getImplicitHydrogenCount() + neighbours;
    }
}
