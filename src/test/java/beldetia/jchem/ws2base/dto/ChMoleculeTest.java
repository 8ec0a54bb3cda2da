package beldetia.jchem.ws2base.dto;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class ChMoleculeTest {

    /** Each additionalData entry passes through the molecule's properties under its own key, with its whole value. */
    @Test
    public void processAdditionalDataKeepsEachEntryUnderItsKey() {
        ChMolecule mol = new ChMolecule("CCO", "smiles");
        mol.getAdditionalData().put("n", 3);
        mol.getAdditionalData().put("s", "x");
        mol.getAdditionalData().put("big", BigInteger.ONE.shiftLeft(32).add(BigInteger.valueOf(5)));
        assertEquals("{n=3, s=x, big=4294967301}", mol.processAdditionalData().getAdditionalData().toString());
    }

    /** A structure without a format takes the importer's, so that format gives back the text as given. */
    @Test
    public void detectedFormatGivesBackTheTextAsGiven() throws Exception {
        ChMolecule mol = new ChMolecule("OCC", null);
        assertEquals("OCC", mol.exportToFormat("smiles"));
        assertEquals("smiles", mol.getStructureFormat());
    }
}
