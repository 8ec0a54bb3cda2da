/* Stand-in for the chemistry toolkit's MDoubleProp (see README, "Stand-ins"). */
package beldetia.struc.prop;

import beldetia.struc.MProp;

public class MDoubleProp extends MProp {

    private final double value;

    public MDoubleProp(double value) {
        this.value = value;
    }

    @Override
    public Object getPropValue() {
        return value;
    }
}
