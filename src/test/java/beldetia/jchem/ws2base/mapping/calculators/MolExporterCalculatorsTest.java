/*
 * Exercises the string, binary, Base64 and JSON molecule exporters. Each is built with a default
 * format, hands out a processor and writes one ChMolecule in that format. The output is read back
 * into a ChMolecule with no format given, so the tests also show that the format is detected and
 * that SDF properties and 2D coordinates survive. Further tests show how a format named in the
 * request interacts with the default one, and tie unreadable input and unknown formats to their
 * exception types.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.calculator.dto.MolExporterResult;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;
import beldetia.marvin.io.MolExportException;

import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class MolExporterCalculatorsTest {

    /**
     * A molfile record with two atoms, one bond and the data field ID = methanol-1, ended by $$$$
     * as in an SDF file.
     */
    private static final String SDF = "\n  test\n\n"
            + "  2  1  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.5000    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n"
            + "M  END\n> <ID>\nmethanol-1\n\n$$$$\n";

    @Test
    public void smilesIsExportedAsMolfileThatReadsBackWithoutFormat() throws Exception {
        String molfile = new StringMolExporterCalculator("mol").getProcessor(null, null)
                .process(new ChMolecule("CCO", "smiles"), null);
        // This is the molfile counts line: 3 atoms and 2 bonds, because the hydrogens of CCO stay
        // implicit.
        assertTrue(molfile.contains("  3  2  0  0  0  0"));
        // A null format leaves detection to ChMolecule; the assertions below show it recognises
        // the molfile and exports it back to the same SMILES.
        ChMolecule read = new ChMolecule(molfile, null);
        assertEquals("CCO", new StringMolExporterCalculator("smiles").getProcessor(null, null).process(read, null));
        assertEquals("mol", read.getStructureFormat());
    }

    @Test
    public void sdfPropertiesSurviveMrvExport() throws Exception {
        byte[] mrv = new BinaryMolExporterCalculator("mrv").getProcessor(null, null)
                .process(new ChMolecule(SDF, "sdf"), null);
        ChMolecule read = new ChMolecule(mrv, null);
        assertEquals("methanol-1", read.getMoleculeProperties().get("ID"));
        // The SDF coordinates are planar, so the MRV round trip must keep a dimension of 2.
        assertEquals(2, read.getMolecule().getDim());
        assertEquals("mrv", read.getStructureFormat());
    }

    @Test
    public void uniqueSmilesIsTheSameForEveryWriting() throws Exception {
        Base64MolExporterCalculator calculator = new Base64MolExporterCalculator("smiles:u");
        // OCC and C(O)C are two writings of ethanol; the unique SMILES option must give CCO for
        // both, Base64-encoded from UTF-8 bytes.
        for (String smiles : new String[] {"OCC", "C(O)C"}) {
            String base64 = calculator.getProcessor(null, null).process(new ChMolecule(smiles, "smiles"), null);
            assertEquals("CCO", new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void imageExportGoesToTheBinaryFieldWithTheTextBoxes() throws Exception {
        String mrv = "<cml><MDocument><MChemicalStruct><molecule molID=\"m1\"><atomArray>"
                + "<atom id=\"a1\" elementType=\"C\" x2=\"0\" y2=\"0\"/><atom id=\"a2\" elementType=\"N\" x2=\"1.5\" y2=\"0\"/>"
                + "</atomArray><bondArray><bond atomRefs2=\"a1 a2\" order=\"3\"/></bondArray></molecule></MChemicalStruct>"
                + "<MTextBox><Field name=\"text\">hydrogen cyanide</Field></MTextBox></MDocument></cml>";
        MolExporterResult result = new JsonMolExporterCalculator(null).getProcessor("png", null)
                .process(new ChMolecule(mrv, null), null);
        // An image format fills only the binary field and leaves the text structure null.
        assertEquals(null, result.getStructure());
        // In a PNG signature, bytes 1 to 3 spell PNG after a non-ASCII first byte.
        assertEquals("PNG", new String(result.getBinaryStructure(), 1, 3, StandardCharsets.US_ASCII));
        // The text of the MTextBox in the MRV input is carried into the result's textBoxes array.
        assertEquals("hydrogen cyanide", WsGsonBuilder.getGson().toJsonTree(result).getAsJsonObject()
                .get("textBoxes").getAsJsonArray().get(0).getAsString());
    }

    @Test(expected = IllegalStateException.class)
    public void unreadableStructureFails() throws Exception {
        // C1CC( opens a ring and a branch it never closes, so reading fails, and the failure
        // surfaces as IllegalStateException rather than as an export error.
        new StringMolExporterCalculator("mol").getProcessor(null, null).process(new ChMolecule("C1CC(", "smiles"), null);
    }

    @Test(expected = MolExportException.class)
    public void unknownFormatFails() throws Exception {
        new StringMolExporterCalculator("nosuchformat").getProcessor(null, null).process(new ChMolecule("CCO", "smiles"), null);
    }

    @Test
    public void withoutADefaultFormatTheRequestNamesIt() throws Exception {
        ChMolecule ethanol = new ChMolecule("OCC", "smiles");
        JsonPrimitive smiles = new JsonPrimitive("smiles:u");
        // With an empty default format, the processor takes its format from the request element,
        // for the string exporter and the binary exporter alike.
        assertEquals("CCO", new StringMolExporterCalculator("").getProcessor(smiles, null).process(ethanol, null));
        assertEquals("CCO", new String(new BinaryMolExporterCalculator("").getProcessor(smiles, null).process(ethanol, null), StandardCharsets.UTF_8));
        // A non-empty default wins: the request asks for mol, yet the output is the smiles:u form.
        assertEquals("CCO", new StringMolExporterCalculator("smiles:u").getProcessor(new JsonPrimitive("mol"), null).process(ethanol, null));
    }
}
