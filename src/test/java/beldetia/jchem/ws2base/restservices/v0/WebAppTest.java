/*
 * Starts Jetty on a free port serving the real web application, with its Spring context, and calls
 * the v0 endpoints over HTTP. The tests share one server started once for the class; they also
 * fetch beans from its Spring context to build links or cache molecules. Covered are the utility
 * listings, each converter, SDF analysis, image and export links, licence refusals, views and
 * details, chemical-terms validation and help, and the licence list.
 */
package beldetia.jchem.ws2base.restservices.v0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.content.image.ImageLinkGeneratorProvider;
import beldetia.jchem.ws2base.content.structure.StructureContent;
import beldetia.jchem.ws2base.content.structure.StructureLinkGeneratorProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

import com.google.common.io.ByteStreams;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Serves src/main/webapp (web.xml and the Spring context) in-process and calls the endpoints over
 * HTTP, as a user would.
 */
public class WebAppTest {

    private static final String JSON = "application/json";
    private static Server server;
    private static String base;
    private static WebApplicationContext spring;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the operating system pick a free port.
        server = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Loads classes from the test classpath first, so the webapp sees the same classes as the
        // test.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        // The chosen port is read back from the first connector to build the base URL.
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // Kept so tests can use the same beans the running application uses.
        spring = WebApplicationContextUtils.getRequiredWebApplicationContext(webapp.getServletContext());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static class Answer {
        int status;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * Paths beginning with http are used as they are, others are appended to the base URL; a body
     * is sent only when one is given.
     */
    private static Answer call(String method, String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : base + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        Answer a = new Answer();
        a.status = c.getResponseCode();
        // Statuses of 400 and above are read from the error stream, which may be null; that case
        // gives an empty body.
        try (InputStream in = a.status < 400 ? c.getInputStream() : c.getErrorStream()) {
            a.body = in == null ? new byte[0] : ByteStreams.toByteArray(in);
        }
        return a;
    }

    private static Answer get(String path) throws Exception {
        return call("GET", path, null, null);
    }

    private static Answer post(String path, String contentType, String body) throws Exception {
        return call("POST", path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void listsThePublicViewsAndStreams() throws Exception {
        assertEquals("[\"detail\",\"detailPrimary\"]", get("/util/listViewIds").text());
        // The test stream's last element must be the value29 object.
        assertTrue(get("/util/test").text().endsWith("{\"name\":\"value29\"}]"));
        // The delay endpoint echoes its argument as a one-element array.
        assertEquals("[100]", get("/util/delay/100").text());
    }

    @Test
    public void convertsWithEachConverterToMrv() throws Exception {
        String clean = post("/util/convert/clean", JSON, "{\"structure\":\"CCO\"}").text();
        // An x2 attribute shows the clean step gave 2D coordinates in the mrv output.
        assertTrue(clean, clean.contains("<cml>") && clean.contains("x2=\""));
        String hydrogenized = post("/util/convert/hydrogenizer", JSON, "{\"structure\":\"CCO\"}").text();
        // Splitting on the marker gives one more piece than its occurrences, so this counts the
        // six hydrogens of ethanol.
        assertEquals(6, hydrogenized.split("elementType=\"H\"").length - 1);
        String standardized = post("/util/convert/standardizer", JSON,
                "{\"structure\":\"[Na+].[O-]C(=O)C\",\"parameters\":{\"standardizerDefinition\":\"keeplargestfragment..neutralize\"}}").text();
        // No sodium atom and no formal charge remain once the largest fragment is kept and
        // neutralized.
        assertTrue(standardized, !standardized.contains("\"Na\"") && !standardized.contains("formalCharge"));
        String reaction = post("/util/convert/reactionConverter", JSON,
                "{\"structure\":\"CCO>>CC=O\",\"parameters\":{\"autoMappingStyle\":\"COMPLETE\"}}").text();
        // A map number of 3 shows that complete mapping numbered at least three atoms.
        assertTrue(reaction, reaction.contains("<reaction>") && reaction.contains("mrvMap=\"3\""));
    }

    @Test
    public void analyzesAnSdfRecord() throws Exception {
        String sdf = "\n  test\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n"
                + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "    1.2990    0.7500    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "  1  2  1  0\nM  END\n> <name>\nmethanol\n\n$$$$\n";
        // The analyzer reports the format and the SDF properties of the record, here the name
        // field.
        assertEquals("{\"type\":\"sdf\",\"properties\":{\"name\":\"methanol\"}}",
                post("/util/analyze", "application/octet-stream", sdf).text());
    }

    @Test
    public void displaysAndExportsACachedMoleculeByItsLinks() throws Exception {
        ChMolecule mol = new ChMolecule("c1ccccc1O", "smiles");
        // The link comes from the application's own generator, so this also checks that the served
        // URL matches the one it builds.
        URI image = spring.getBean(ImageLinkGeneratorProvider.class).getImageLinkGenerator(ChMolecule.class)
                .generateImageLink(mol, "png", 120, 90, new ImageParameters(), URI.create(base));
        Answer png = get(image.toString());
        assertEquals(200, png.status);
        // The first four bytes must be the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png.body, 4));

        StructureContent content = spring.getBean(StructureLinkGeneratorProvider.class).getStructureLinkGenerator(ChMolecule.class)
                .generateStructureLink(mol, URI.create(base));
        String export = content.getContentUrl("smiles", "phenol");
        assertEquals("c1ccccc1O", get(export).text().trim());
        // A second request for the same molecule and format must yield the same URL.
        assertEquals(export, content.getContentUrl("smiles", "phenol"));
        // The base URL is the export URL without its query string.
        assertEquals(export.substring(0, export.indexOf('?')), content.getContentBaseUrl());
    }

    @Test
    public void calculationsAnswerTheLicenceCheck() throws Exception {
        String refused = "One of the following licenses required for logP calculator";
        // The logP licence refusal must come back the same way for query, form and JSON input.
        assertTrue(get("/util/calculate/logP?structure=CCO").text().contains(refused));
        assertTrue(post("/util/calculate/logP", "application/x-www-form-urlencoded", "structure=CCO").text().contains(refused));
        assertTrue(post("/util/calculate/logP", JSON, "{\"structure\":\"CCO\"}").text().contains(refused));
        // A multipart body is answered with its own message instead of the licence refusal.
        assertTrue(post("/util/calculate/logP", "multipart/form-data; boundary=x", "--x--\r\n").text()
                .contains("Calculation with file upload is not implemented"));
    }

    @Test
    public void answersViewsAndDetails() throws Exception {
        // The detail view lists no header infos, so a detail request answers one empty row.
        assertEquals("[]", get("/util/listHeaderInfos/detail").text());
        assertEquals("{\"data\":[{}],\"headers\":{}}",
                post("/util/detail", JSON, "{\"structures\":[{\"structure\":\"CCO\"}]}").text());
        // Caches a molecule in the running application and requests its details by the returned
        // id.
        String id = spring.getBean(GlobalCache.class).cacheMolecule(new ChMolecule("CCO", "smiles"));
        Answer details = get("/util/detail/" + id);
        assertEquals(200, details.status);
        assertTrue(details.text(), details.text().contains("\"headers\""));
    }

    @Test
    public void validatesChemicalTermsListsCheckersAndMissingResources() throws Exception {
        // A known function validates with 200; an unclosed call is answered with 500 and an
        // unknown-function message.
        assertEquals(200, post("/util/validateChemTerm", JSON, "{\"chemicalTerms\":\"mass()+1\"}").status);
        Answer bad = post("/util/validateChemTerm", JSON, "{\"chemicalTerms\":\"foo(\"}");
        assertEquals(500, bad.status);
        assertTrue(bad.text().contains("Unknown function"));
        // Exactly one structure checker is listed.
        assertTrue(get("/util/listStructureCheckers").text().contains("\"checkerIds\":[\"explicith\"]"));
        assertEquals(404, get("/util/exportFromResource/nosuchresource").status);
    }

    @Test
    public void listsChemicalTermsFunctionsAndHelp() throws Exception {
        String all = get("/util/chemterm").text();
        assertTrue(all, all.contains("\"mass\""));
        // The prefix narrows the function list to names starting with atom.
        assertEquals("[\"atomCount\"]", get("/util/chemterm?prefix=atom").text());
        // Help for one function begins with its call signature.
        assertTrue(get("/util/chemterm/mass").text().startsWith("\"mass()"));
    }

    @Test
    public void availableLicencesAreEmpty() throws Exception {
        // The licence endpoint answers an empty JSON object.
        assertEquals("{}", get("/util/license").text());
    }
}
