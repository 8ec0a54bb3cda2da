/*
 * Checks how a Structure's properties reach a TextAdditionalDataProcessor when no mapping is
 * given.
 */
package beldetia.jchem.ws2base.dto;

import static org.junit.Assert.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class AbstractStructurePropertiesTest {

    /** Without a mapping, each property reaches the processor under its own name, with its whole value. */
    @Test
    public void inferredMappingPassesEachPropertyUnderItsName() throws Exception {
        Molecule mol = MolImporter.importMol("CCO", "smiles");
        mol.setPropertyObject("p", "v");
        // 2^32 + 5 = 4294967301, beyond the int range, so it must arrive as its full decimal text
        // and not cut down to 5.
        mol.setPropertyObject("big", BigInteger.ONE.shiftLeft(32).add(BigInteger.valueOf(5)));
        Map<String, String> seen = new LinkedHashMap<>();
        // A null mapping makes the properties infer one from the molecule's own property names.
        new Structure(mol).getProperties().process(null, new TextAdditionalDataProcessor() {
            @Override
            protected void onProperty(int columnIndex, String key, String value) {
                seen.put(key, value);
            }

            // Structure-valued properties are ignored here; only text values are recorded.
            @Override
            public void onStructureValue(int columnIndex, String label, ChMolecule value) {
            }
        });
        assertEquals("{p=v, big=4294967301}", seen.toString());
    }
}
