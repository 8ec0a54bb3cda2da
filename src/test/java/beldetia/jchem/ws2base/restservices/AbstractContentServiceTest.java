/*
 * Tests how AbstractContentService turns display and export path parts into image parameters,
 * content types and download names. A fake GlobalCache holds one molecule under id 42 and hands
 * out an image calculator that records the parameters it receives and returns an empty image.
 * Display tests read those recorded parameters after each call, so the calls must run in sequence.
 * Unknown ids and unreadable parts must end in 404.
 */
package beldetia.jchem.ws2base.restservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.content.structure.StructureLinkGeneratorProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.BinaryImageCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.dto.MoleculeImage;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

import java.lang.reflect.Proxy;
import java.net.URI;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.junit.Test;

public class AbstractContentServiceTest {

    /**
     * Overwritten by each getProcessor call, so it always holds the parameters of the latest
     * display request.
     */
    private ImageParameters seen;

    private final BinaryImageCalculator images = new BinaryImageCalculator() {
        @Override
        public ParallelProcessor.Processor<MoleculeImage, ChMolecule, FieldMapperContext> getProcessor(ImageParameters parameters, URI baseUri) {
            seen = parameters;
            // The image is empty because only headers and parameters are checked.
            return (input, context) -> {
                MoleculeImage image = new MoleculeImage();
                image.setImage(new byte[0]);
                return image;
            };
        }
    };

    /**
     * getBinaryImageCalculator returns the recording calculator; any other call returns phenol
     * when its first argument is "42" and null otherwise.
     */
    private final GlobalCache cache = (GlobalCache) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GlobalCache.class},
            (proxy, method, args) -> method.getName().equals("getBinaryImageCalculator") ? images
                    : "42".equals(args[0]) ? new ChMolecule("c1ccccc1O", "smiles") : null);

    private final AbstractContentService service = new AbstractContentService() {
        @Override
        protected AbstractMoleculeProvider getMolProvider() {
            return new AbstractMoleculeProvider() {
                @Override
                public ChMolecule getMoleculeByRowId(Comparable<?> originId) {
                    // No row-id lookup succeeds, so molecules are only found through the cache.
                    return null;
                }

                @Override
                public GlobalCache getGlobalCache() {
                    return cache;
                }

                @Override
                public StructureLinkGeneratorProvider getContentLinkGeneratorFactory() {
                    return null;
                }
            };
        }
    };

    private static Object header(Response response, String name) {
        // Returns the first value as a string, or null when the header is absent.
        Object value = response.getMetadata().getFirst(name);
        return value == null ? null : value.toString();
    }

    @Test
    public void displayPathPartsBecomeImageParameters() {
        // _3D turns on ball-and-stick, _chiral_selected sets chirality to SELECTED, _s40 sets
        // scale 40, and the jpg extension becomes type jpeg with content type image/jpeg.
        assertEquals("image/jpeg", header(service.displayImage("42", 120, 90, "_3D", "_chiral_selected", "_s40", "jpg", null), "Content-Type"));
        assertEquals(120, seen.getWidth());
        assertEquals(90, seen.getHeight());
        assertTrue(seen.isBallStick());
        assertEquals(ImageParameters.Chiral.SELECTED, seen.getChiral());
        assertEquals(40, seen.getScale());
        assertEquals("jpeg", seen.getType());

        // With empty parts, ball-and-stick is off and the scale falls back to 28; svg becomes
        // image/svg+xml.
        assertEquals("image/svg+xml", header(service.displayImage("42", 10, 10, "", "_chiral_all", "", "svg", null), "Content-Type"));
        assertFalse(seen.isBallStick());
        assertEquals(ImageParameters.Chiral.ALL, seen.getChiral());
        assertEquals(28, seen.getScale());

        // A scale part that is not a number (_sx) and an id absent from the cache (7) must both
        // end in 404.
        for (String[] bad : new String[][] {{"42", "_sx"}, {"7", ""}}) {
            try {
                service.displayImage(bad[0], 10, 10, "", "", bad[1], "png", null);
                fail();
            } catch (WebApplicationException e) {
                assertEquals(404, e.getResponse().getStatus());
            }
        }
    }

    @Test
    public void exportTypeAndDispositionFollowFormatAndName() throws Exception {
        // The text after the colon is dropped from the extension, and without a name the id
        // becomes the file name.
        Response mrv = service.exportStructure("42", "mrv:x", null, null);
        assertEquals("chemical/x-mrv-marvin", header(mrv, "Content-Type"));
        assertEquals("attachment; filename=42.mrv", header(mrv, "Content-Disposition"));
        // The simple export answers smiles as text/plain without an attachment header.
        Response smiles = service.exportStructureSimple("42", "smiles", null);
        assertEquals("text/plain", header(smiles, "Content-Type"));
        assertNull(header(smiles, "Content-Disposition"));
        // A given name replaces the id in the file name.
        assertEquals("attachment; filename=phenol.smiles", header(service.exportStructure("42", "smiles", "phenol", null), "Content-Disposition"));
    }
}
