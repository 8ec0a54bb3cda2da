/* Stand-in for the chemistry toolkit's Cleaner: 2D layout and 3D building through CDK (see README, "Stand-ins"). */
package beldetia.calculations.clean;

import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point3d;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import beldetia.struc.Molecule;

/**
 * Computes coordinates of a molecule in place: 2D with CDK's structure diagram generator, 3D with
 * CDK's model builder (hydrogens made explicit on a working copy). Options are not used.
 */
public final class Cleaner {

    private static final Logger LOG = LoggerFactory.getLogger(Cleaner.class);

    private Cleaner() {
    }

    /**
     * @return whether coordinates were computed
     */
    public static boolean clean(Molecule mol, int dim, String opts) {
        return dim == 3 ? clean3D(mol, new int[0]) : clean2D(mol, new int[0]);
    }

    /**
     * Like {@link #clean}, but the atoms at the fixed indices keep their coordinates.
     */
    public static boolean partialCleanWithStereo(Molecule mol, int dim, int[] fixed, String opts) {
        if (mol.getDim() == 0) {
            return clean(mol, dim, opts);
        }
        return dim == 3 ? clean3D(mol, fixed) : clean2D(mol, fixed);
    }

    private static boolean clean2D(Molecule mol, int[] fixed) {
        try {
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            if (mol.isReaction()) {
                sdg.generateCoordinates(mol.getReaction());
                // the layout may rebuild the parts, so the container collects their atoms again
                mol.setReaction(mol.getReaction());
            } else if (fixed.length == 0) {
                sdg.generateCoordinates(mol.getContainer());
            } else {
                IAtomContainer c = mol.getContainer();
                Set<IAtom> atoms = new HashSet<>();
                for (int i : fixed) {
                    atoms.add(c.getAtom(i));
                }
                Set<IBond> bonds = new HashSet<>();
                for (IBond b : c.bonds()) {
                    if (atoms.contains(b.getBegin()) && atoms.contains(b.getEnd())) {
                        bonds.add(b);
                    }
                }
                sdg.setMolecule(c, false, atoms, bonds);
                sdg.generateCoordinates();
            }
            for (IAtom a : mol.getContainer().atoms()) {
                a.setPoint3d(null);
            }
            return true;
        } catch (Exception e) {
            LOG.warn("2D clean failed: {}", e.getMessage());
            return false;
        }
    }

    /**
     * The layout may reorder the reaction's parts, and a cloned molecule holds copies of their
     * atoms, so the container is built anew from the laid-out parts.
     */
    private static boolean clean3D(Molecule mol, int[] fixed) {
        IAtomContainer c = mol.getContainer();
        try {
            IAtomContainer work = c.clone();
            AtomContainerManipulator.convertImplicitToExplicitHydrogens(work);
            work = ModelBuilder3D.getInstance(SilentChemObjectBuilder.getInstance()).generate3DCoordinates(work, false);
            Point3d[] kept = new Point3d[c.getAtomCount()];
            for (int i : fixed) {
                kept[i] = c.getAtom(i).getPoint3d();
            }
            for (int i = 0; i < c.getAtomCount(); i++) {
                c.getAtom(i).setPoint3d(kept[i] != null ? kept[i] : work.getAtom(i).getPoint3d());
            }
            return true;
        } catch (Exception e) {
            LOG.warn("3D clean failed: {}", e.getMessage());
            return false;
        }
    }
}
