package beldetia.jchem.ws2base.cchecker;

import beldetia.jchem.ws2base.cchecker.serialization.Base64Binary;
import beldetia.jchem.ws2base.cchecker.serialization.EncodedString;

/**
 * One match of a checked structure: the listed substance it matched, the category it is listed
 * under, and the listed structure. The name arrives URL-encoded and the structure (MRV) as base64.
 */
public class CheckResultItem {

    private EncodedString name;
    private String category;
    private Base64Binary structure;

    public String getName() {
        return name == null ? null : name.decodedValue();
    }

    public String getCategory() {
        return category;
    }

    public byte[] getStructure() {
        return structure == null ? null : structure.decodedValue();
    }
}
