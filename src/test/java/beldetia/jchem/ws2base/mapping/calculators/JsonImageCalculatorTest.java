/*
 * Checks that the JSON image calculator, given its dependencies from a small Spring context,
 * renders the SMILES CCN as an SVG image returned as text.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.InMemoryGlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.spring.ApplicationContextUtils;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

import com.google.common.eventbus.EventBus;

import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class JsonImageCalculatorTest {

    @Test
    public void svgImageIsText() throws Exception {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // The calculator is wired from this context, so the context must hold a GlobalCache; the
        // in-memory one gets a fresh EventBus and null for its other two arguments.
        context.registerBean(GlobalCache.class, () -> new InMemoryGlobalCache(null, new EventBus(), null));
        // A Spring context must be refreshed before beans can be taken from it, so this comes
        // before manualAutowire.
        context.refresh();
        JsonImageCalculator calculator = new JsonImageCalculator(null);
        ApplicationContextUtils.manualAutowire(context, calculator);
        ImageParameters params = new ImageParameters();
        params.setType("svg");
        Map<String, Object> image = calculator.getProcessor(params, null).process(new ChMolecule("CCN", "smiles"), null);
        assertEquals("svg", image.get("type"));
        String svg = (String) image.get("image");
        // The image comes back as a string, not bytes, and with only the type set its width is 200
        // px.
        assertTrue(svg.contains("<svg") && svg.contains("width='200.0px'"));
    }
}
