/* Stand-in for the chemistry toolkit's MStringProp (see README, "Stand-ins"). */
package beldetia.struc.prop;

import beldetia.struc.MProp;

public class MStringProp extends MProp {

    private final String value;

    public MStringProp(String value) {
        this.value = value;
    }

    @Override
    public Object getPropValue() {
        return value;
    }
}
