/* Stand-in for the chemistry toolkit's MByteArrayProp (see README, "Stand-ins"). */
package beldetia.struc.prop;

import beldetia.struc.MProp;

public class MByteArrayProp extends MProp {

    private final byte[] value;

    public MByteArrayProp(byte[] value) {
        this.value = value;
    }

    @Override
    public Object getPropValue() {
        return value;
    }
}
