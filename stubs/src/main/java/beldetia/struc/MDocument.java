/* Stand-in for the chemistry toolkit's document (see README, "Stand-ins"). */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing: the main molecule and further objects such as text boxes.
 */
public class MDocument {

    private final List<MObject> objects = new ArrayList<>();

    public MDocument(Molecule mol) {
        objects.add(mol);
        mol.setDocument(this);
    }

    public Molecule getMainMolecule() {
        return (Molecule) objects.get(0);
    }

    public void addObject(MObject object) {
        objects.add(object);
    }

    public List<MObject> getAllObjects() {
        return new ArrayList<>(objects);
    }

    public Molecule[] getAllMolecules() {
        List<Molecule> mols = new ArrayList<>();
        for (MObject o : objects) {
            if (o instanceof Molecule) {
                mols.add((Molecule) o);
            }
        }
        return mols.toArray(new Molecule[0]);
    }
}
