/* Stand-in for the chemistry toolkit's MMoleculeProp (see README, "Stand-ins"). */
package beldetia.struc.prop;

import beldetia.struc.MProp;
import beldetia.struc.Molecule;

public class MMoleculeProp extends MProp {

    private final Molecule value;

    public MMoleculeProp(Molecule value) {
        this.value = value;
    }

    @Override
    public Object getPropValue() {
        return value;
    }
}
