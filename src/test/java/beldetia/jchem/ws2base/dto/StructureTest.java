/*
 * Checks that a Structure made by Java serialization through commons-lang3's SerializationUtils
 * still exports its SMILES.
 */
package beldetia.jchem.ws2base.dto;

import static org.junit.Assert.assertEquals;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.Test;

public class StructureTest {

    /** A deserialized copy imports its structure again. */
    @Test
    public void copyFromSerializationImportsItsStructure() throws Exception {
        Structure copy = SerializationUtils.clone(new Structure("CCO", "smiles"));
        // trim drops any line ending the export adds.
        assertEquals("CCO", copy.exportToFormat("smiles").trim());
    }
}
