/*
 * Checks the PNG bytes BinaryImageCalculator draws, both at a fixed size and with the height taken
 * from the structure's shape. The parameters are parsed with the services' Gson setup, as a
 * request's would be.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.MoleculeImage;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class BinaryImageCalculatorTest {

    private static MoleculeImage image(String paramsJson, String smiles) throws Exception {
        ImageParameters params = WsGsonBuilder.getGson().fromJson(paramsJson, ImageParameters.class);
        return new BinaryImageCalculator().getProcessor(params, null).process(new ChMolecule(smiles, "smiles"), null);
    }

    @Test
    public void pngHasTheRequestedSize() throws Exception {
        byte[] png = image("{\"width\":300,\"height\":200,\"type\":\"png\"}", "c1ccccc1O").getImage();
        // PNG data starts with byte 0x89 followed by the ASCII letters "PNG".
        assertEquals((byte) 0x89, png[0]);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        // Decoding the bytes checks the real pixel size, not only the values the calculator
        // reports.
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(300, read.getWidth());
        assertEquals(200, read.getHeight());
    }

    @Test
    public void autoHeightFollowsTheShapeOfTheStructure() throws Exception {
        // decane is drawn as a flat zigzag: far wider than high
        MoleculeImage image = image("{\"width\":300,\"autoHeight\":true,\"type\":\"png\"}", "CCCCCCCCCC");
        assertEquals(300, image.getWidth());
        // Under half the width of 300, as the wide zigzag needs.
        assertTrue(image.getHeight() < 150);
        // The reported height must match the height of the image actually drawn.
        assertEquals(image.getHeight(), ImageIO.read(new ByteArrayInputStream(image.getImage())).getHeight());
    }
}
