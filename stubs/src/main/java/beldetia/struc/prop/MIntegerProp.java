/* Stand-in for the chemistry toolkit's MIntegerProp (see README, "Stand-ins"). */
package beldetia.struc.prop;

import beldetia.struc.MProp;

public class MIntegerProp extends MProp {

    private final int value;

    public MIntegerProp(int value) {
        this.value = value;
    }

    @Override
    public Object getPropValue() {
        return value;
    }
}
