/*
 * Stand-in for the Compliance Checker server (see README, "Stand-ins"): a small HTTP server on
 * localhost that answers POST /integration/check with basic authentication. It reads the posted
 * structure (MRV) and answers one item for each line of its structure list (a text file,
 * name<TAB>SMILES<TAB>category a line) whose structure has the same standard InChI.
 */
package beldetia.cchecker.server;

import beldetia.formats.MolImporter;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.inchi.InChIGenerator;
import org.openscience.cdk.inchi.InChIGeneratorFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CompCheckerServer {
    private static final Logger LOG = LoggerFactory.getLogger(CompCheckerServer.class);
    private static final String CHECK_PATH = "/integration/check";

    private final HttpServer server;
    private final String authorization;
    /** The standard InChI of each listed structure, and its item in the JSON the client reads. */
    private final List<String> inchis = new ArrayList<>();
    private final List<JsonObject> items = new ArrayList<>();

    /**
     * Loads the structure list and starts listening on localhost; port 0 takes a free port.
     */
    public CompCheckerServer(int port, String user, String password, Path structures) throws IOException {
        for (String line : Files.readAllLines(structures, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\t");
            Molecule molecule = MolImporter.importMol(cols[1], "smiles");
            JsonObject item = new JsonObject();
            item.addProperty("name", URLEncoder.encode(cols[0], "UTF-8"));
            item.addProperty("category", cols[2]);
            item.addProperty("structure", Base64.getEncoder().encodeToString(
                    MolExporter.exportToFormat(molecule, "mrv").getBytes(StandardCharsets.UTF_8)));
            inchis.add(inchi(molecule));
            items.add(item);
        }
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        LOG.info("Compliance Checker stand-in listening at http://localhost:{} with {} listed structures",
                getPort(), items.size());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String inchi(Molecule molecule) throws IOException {
        try {
            InChIGenerator generator = InChIGeneratorFactory.getInstance().getInChIGenerator(molecule.getContainer());
            if (generator.getInchi() == null) {
                throw new IOException("No InChI: " + generator.getMessage());
            }
            return generator.getInchi();
        } catch (CDKException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Wrong credentials give 401, other paths 404, an unreadable request 400 with a JSON message. */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Compliance Checker\"");
                send(exchange, 401, null);
            } else if (!"POST".equals(exchange.getRequestMethod()) || !CHECK_PATH.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, null);
            } else {
                send(exchange, 200, check(exchange));
            }
        } catch (Exception e) {
            LOG.warn("Check failed", e);
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e.getMessage()));
            send(exchange, 400, error);
        }
    }

    /** Answers {"simpleResponses": [[item, ...]]}: one list, for the one posted structure. */
    private JsonObject check(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String inchi = inchi(MolImporter.importMol(request.get("structure").getAsString(), "mrv"));
        JsonArray matches = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            if (inchis.get(i).equals(inchi)) {
                matches.add(items.get(i));
            }
        }
        JsonArray responses = new JsonArray();
        responses.add(matches);
        JsonObject result = new JsonObject();
        result.add("simpleResponses", responses);
        return result;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /**
     * Starts the server with the system properties cchecker.port (8090), cchecker.user (admin),
     * cchecker.password (admin) and cchecker.file (stubs/compchecker/structures.txt).
     */
    public static void main(String[] args) throws IOException {
        new CompCheckerServer(Integer.getInteger("cchecker.port", 8090),
                System.getProperty("cchecker.user", "admin"), System.getProperty("cchecker.password", "admin"),
                Paths.get(System.getProperty("cchecker.file", "stubs/compchecker/structures.txt")));
    }
}
