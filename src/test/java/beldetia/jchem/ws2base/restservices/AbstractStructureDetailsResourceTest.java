/*
 * Tests how AbstractStructureDetailsResource answers one field path for a molecule. A proxy
 * FieldMapper returns a fixed row of BatchResult-wrapped values and records the molecule it was
 * asked to calculate on. Headers mark only the image field as a link. The tests cover selecting
 * inside a nested result, the plain-text answer for a string, a 303 redirect for a link field, and
 * falling back to the original molecule when caching answers null.
 */
package beldetia.jchem.ws2base.restservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.mapping.dto.AdvancedFieldResultDto;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;
import beldetia.jchem.ws2common.mapping.dto.FieldMapperResult;

import com.beldetia.connect.common.dto.BatchResult;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.Test;

/** Field paths walked over a row whose values are wrapped in BatchResults, as the mapper answers. */
public class AbstractStructureDetailsResourceTest {

    private static final String LINK = "http://h/util/display/1_200x200_s28.png";

    /**
     * Set by the mapper proxy to the first molecule it receives, so a test can see that a
     * calculation ran.
     */
    private Object calculatedOn;

    private final AbstractStructureDetailsResource resource = new AbstractStructureDetailsResource() {
        @Override
        protected ChMolecule getStructure() {
            return new ChMolecule("CCO", "smiles");
        }

        @Override
        protected ChMolecule cacheStructure(ChMolecule molecule) {
            // null keeps the original molecule
            return null;
        }

        @Override
        protected Map<String, HeaderInfo> getAdditionalHeaders() {
            return null;
        }

        @Override
        protected FieldMapper getFieldMapper() {
            // getCalculators returns an empty context; any other call is taken as a calculation
            // whose first argument is the list of molecules, and always answers the fixed row.
            return (FieldMapper) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FieldMapper.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("getCalculators")) {
                            return new FieldCalculatorContext();
                        }
                        calculatedOn = ((List<?>) args[0]).get(0);
                        return row();
                    });
        }
    };

    private static FieldMapperResult row() {
        // The logp field is itself a nested result, so a path can step into it.
        AdvancedFieldResultDto logp = new AdvancedFieldResultDto();
        logp.put("logpvalue", 1.5, FieldType.DOUBLE);
        BatchResultSet row = new BatchResultSet();
        row.put("formula", new BatchResult<>("C2H6O"));
        row.put("logp", new BatchResult<>(logp));
        row.put("image", new BatchResult<>(LINK));
        FieldMapperResult result = new FieldMapperResult();
        result.getData().add(row);
        // Only image gets a header, of type LINK; formula and logp have none.
        result.setHeaders(new java.util.HashMap<>());
        result.getHeaders().put("image", new HeaderInfo(FieldType.LINK, FieldSource.GENERATED));
        return result;
    }

    @Test
    public void eachPathSegmentSelectsInsideTheFieldValue() throws Exception {
        // The first segment picks the logp field and the second the value inside it, 1.5.
        assertEquals(1.5, resource.simpleField("logp/logpvalue", null).getEntity());
        Response formula = resource.simpleField("formula", null);
        assertEquals("C2H6O", formula.getEntity());
        // A string value is answered as text/plain.
        assertEquals(MediaType.TEXT_PLAIN_TYPE, formula.getMetadata().getFirst("Content-Type"));
    }

    /** A caching step that answers null leaves the field to be calculated on the original molecule. */
    @Test
    public void fieldIsCalculatedOnTheMoleculeWhenCachingGivesNull() throws Exception {
        resource.simpleField("formula", null);
        // Not null shows the mapper was called with a molecule even though cacheStructure gave
        // none.
        assertNotNull(calculatedOn);
    }

    @Test
    public void linkFieldRedirects() throws Exception {
        Response image = resource.simpleField("image", null);
        // A LINK field is answered as 303 See Other pointing at its value rather than with the
        // value as the body.
        assertEquals(303, image.getStatus());
        assertEquals(LINK, image.getMetadata().getFirst("Location").toString());
    }
}
