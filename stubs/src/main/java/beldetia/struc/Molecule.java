/* Stand-in for the chemistry toolkit's molecule: wraps a CDK IAtomContainer (see README, "Stand-ins"). */
package beldetia.struc;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;


import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.stereo.EZConfiguration;

/**
 * A molecule (or a reaction, kept as a CDK reaction whose atoms are all in the container) with its
 * properties, input format and document.
 */
public class Molecule extends MObject implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private IAtomContainer container;
    private IReaction reaction;
    private String inputFormat;
    private MDocument document;
    private MPropertyContainer properties = new MPropertyContainer();
    private boolean sgroupsContracted;
    private final Map<IAtom, MolAtom> atoms = new IdentityHashMap<>();
    private final Map<IBond, MolBond> bonds = new IdentityHashMap<>();

    public Molecule() {
        this(SilentChemObjectBuilder.getInstance().newAtomContainer());
    }

    public Molecule(IAtomContainer container) {
        this.container = container;
    }

    public IAtomContainer getContainer() {
        return container;
    }

    public void setContainer(IAtomContainer container) {
        this.container = container;
        atoms.clear();
        bonds.clear();
    }

    public IReaction getReaction() {
        return reaction;
    }

    /**
     * Keeps the reaction; the container becomes one that holds the atoms of its reactants, agents
     * and products, in that order, so that changes to either show through both.
     */
    public void setReaction(IReaction reaction) {
        this.reaction = reaction;
        IAtomContainer all = container.getBuilder().newAtomContainer();
        for (IAtomContainerSet parts : new IAtomContainerSet[] {reaction.getReactants(), reaction.getAgents(), reaction.getProducts()}) {
            for (IAtomContainer part : parts.atomContainers()) {
                all.add(part);
            }
        }
        setContainer(all);
    }

    public boolean isReaction() {
        return reaction != null;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(String inputFormat) {
        this.inputFormat = inputFormat;
    }

    public MDocument getDocument() {
        return document;
    }

    public void setDocument(MDocument document) {
        this.document = document;
    }

    public MPropertyContainer properties() {
        return properties;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public String getPropertyKey(int i) {
        return properties.getKey(i);
    }

    public Object getPropertyObject(String key) {
        return properties.getObject(key);
    }

    public void setPropertyObject(String key, Object value) {
        properties.setObject(key, value);
    }

    @Override
    public Molecule clone() {
        try {
            Molecule copy = new Molecule(container.clone());
            if (reaction != null) {
                copy.setReaction((IReaction) reaction.clone());
            }
            copy.inputFormat = inputFormat;
            copy.sgroupsContracted = sgroupsContracted;
            properties.copyTo(copy.properties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Java serialization writes the molecule as its MRV text, which is read back as a new molecule.
     */
    private Object writeReplace() throws IOException {
        return new MrvForm(MolExporter.exportToFormat(this, "mrv"));
    }

    private static final class MrvForm implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String mrv;

        MrvForm(String mrv) {
            this.mrv = mrv;
        }

        private Object readResolve() throws IOException {
            return MolImporter.importMol(mrv, "mrv");
        }
    }

    /**
     * A clone in a document of its own, which also carries the other objects of this one's.
     */
    public Molecule cloneMoleculeWithDocument() {
        Molecule copy = clone();
        MDocument doc = new MDocument(copy);
        if (document != null) {
            for (MObject o : document.getAllObjects()) {
                if (o != this) {
                    doc.addObject(o);
                }
            }
        }
        return copy;
    }

    /**
     * 3 when an atom has 3D coordinates, 2 when it has 2D ones, else 0.
     */
    public int getDim() {
        boolean has2d = false;
        for (IAtom a : container.atoms()) {
            if (a.getPoint3d() != null) {
                return 3;
            }
            has2d |= a.getPoint2d() != null;
        }
        return has2d ? 2 : 0;
    }

    public boolean hasContractedSgroup() {
        return sgroupsContracted;
    }

    public void contractSgroups(int options) {
        sgroupsContracted = true;
    }

    public int getAtomCount() {
        return container.getAtomCount();
    }

    public MolAtom getAtom(int i) {
        return wrap(container.getAtom(i));
    }

    public int getBondCount() {
        return container.getBondCount();
    }

    public MolBond getBond(int i) {
        IBond bond = container.getBond(i);
        MolBond b = bonds.get(bond);
        if (b == null) {
            b = new MolBond(bond, this);
            bonds.put(bond, b);
        }
        return b;
    }

    MolAtom wrap(IAtom atom) {
        MolAtom a = atoms.get(atom);
        if (a == null) {
            a = new MolAtom(atom);
            atoms.put(atom, a);
        }
        return a;
    }

    public int indexOf(MolAtom atom) {
        return container.indexOf(atom.getIAtom());
    }

    public int indexOf(MolBond bond) {
        return container.indexOf(bond.getIBond());
    }

    /**
     * CIP label of an atom as a code: 8 R, 16 S, 32 r, 64 s, 128 P, 256 M, 0 none.
     */
    public int getChirality(int atomIndex) {
        Object label = cipLabels().getAtom(atomIndex).getProperty(CDKConstants.CIP_DESCRIPTOR);
        if (label == null) {
            return 0;
        }
        switch (label.toString()) {
            case "R": return 8;
            case "S": return 16;
            case "r": return 32;
            case "s": return 64;
            case "P": return 128;
            case "M": return 256;
            default: return 0;
        }
    }

    public EZConfiguration getEZStereo(MolBond bond) {
        int index = indexOf(bond);
        Object label = index < 0 ? null : cipLabels().getBond(index).getProperty(CDKConstants.CIP_DESCRIPTOR);
        if ("E".equals(label)) {
            return EZConfiguration.E;
        }
        if ("Z".equals(label)) {
            return EZConfiguration.Z;
        }
        return EZConfiguration.NONE;
    }

    /**
     * A copy with CDK's CIP labels on its atoms and bonds, so that labelling leaves this molecule's
     * atoms untouched.
     */
    public IAtomContainer cipLabels() {
        try {
            IAtomContainer copy = container.clone();
            CIPTool.label(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void fuse(Molecule other) {
        container.add(other.container);
    }

    /**
     * The objects this molecule owns: itself.
     */
    public List<MObject> getAllObjects() {
        return new ArrayList<>(Collections.singletonList(this));
    }
}
