/* Stand-in for the chemistry toolkit's MBooleanProp (see README, "Stand-ins"). */
package beldetia.struc.prop;

import beldetia.struc.MProp;

public class MBooleanProp extends MProp {

    private final boolean value;

    public MBooleanProp(boolean value) {
        this.value = value;
    }

    @Override
    public Object getPropValue() {
        return value;
    }
}
