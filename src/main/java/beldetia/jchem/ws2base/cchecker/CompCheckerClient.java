/*
 * Calls a remote compliance-checking service over HTTP using a Jersey client backed by the Apache
 * HTTP client. It uses basic authentication, kept cookies and a pooled multi-threaded connection
 * manager. check posts one structure as JSON to the integration endpoint and returns the single
 * list of result items. HTTP failures are turned into runtime exceptions by handle.
 */
package beldetia.jchem.ws2base.cchecker;

import beldetia.jchem.ws2base.cchecker.serialization.CompCheckerClientGsonJsonProvider;

import com.google.common.collect.Iterables;
import com.google.gson.JsonElement;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.client.apache.ApacheHttpClient;
import com.sun.jersey.client.apache.config.ApacheHttpClientConfig;
import com.sun.jersey.client.apache.config.DefaultApacheHttpClientConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CompCheckerClient {
    private static final Logger LOG = LoggerFactory.getLogger(CompCheckerClient.class);

    /**
     * These are converted to milliseconds for the client: 120 s gives 120000 ms for reads and 5 s
     * gives 5000 ms for connecting.
     */
    private static final int READ_TIMEOUT_SECONDS = 120;
    private static final int CONNECT_TIMEOUT_SECONDS = 5;
    /**
     * This caps how many pooled connections one instance may hold open at once to the service
     * host.
     */
    private static final int DEFAULT_MAX_CONN_PER_HOST = 10;

    private final String endpointUrl;
    private final ClientFilter authFilter;
    private ApacheHttpClient jerseyClient;

    public CompCheckerClient(String endpointUrl, String username, String password) {
        this.endpointUrl = endpointUrl;
        authFilter = new HTTPBasicAuthFilter(username, password);
        resetClient();
    }

    /**
     * The Gson provider serializes SingleCheckRequest and deserializes CheckResult. The auth
     * filter is added last, so every request sent through this client carries the credentials.
     */
    private void resetClient() {
        ApacheHttpClientConfig clientConfig = new DefaultApacheHttpClientConfig();
        clientConfig.getSingletons().add(new CompCheckerClientGsonJsonProvider());
        clientConfig.getProperties().put(ApacheHttpClientConfig.PROPERTY_HANDLE_COOKIES, true);
        clientConfig.getProperties().put(ApacheHttpClientConfig.PROPERTY_READ_TIMEOUT,
                (int) TimeUnit.SECONDS.toMillis(READ_TIMEOUT_SECONDS));
        clientConfig.getProperties().put(ApacheHttpClientConfig.PROPERTY_CONNECT_TIMEOUT,
                (int) TimeUnit.SECONDS.toMillis(CONNECT_TIMEOUT_SECONDS));

        HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        params.setDefaultMaxConnectionsPerHost(DEFAULT_MAX_CONN_PER_HOST);
        connectionManager.setParams(params);

        ApacheHttpClient client = ApacheHttpClient.create(clientConfig);
        // Swapping in the multi-threaded manager lets concurrent check calls share pooled
        // connections, up to the per-host limit.
        client.getClientHandler().getHttpClient().setHttpConnectionManager(connectionManager);
        client.addFilter(authFilter);
        jerseyClient = client;
    }

    /**
     * The given path is appended to the configured endpoint URL, so each call starts from the same
     * base.
     */
    private WebResource getResource(String uri) {
        return jerseyClient.resource(endpointUrl).path(uri);
    }

    /**
     * This returns the exception rather than throwing it, so callers write throw handle(e). 401
     * and 404 become IllegalArgumentException, a JSON error body becomes IllegalStateException
     * with that body as its message, and any other body is logged and replaced by its content type
     * and the original message.
     */
    private static RuntimeException handle(UniformInterfaceException e) {
        if (Response.Status.UNAUTHORIZED.getStatusCode() == e.getResponse().getStatus()) {
            return new IllegalArgumentException("Unauthorized access to Compliance Checker");
        }

        if (Response.Status.NOT_FOUND.getStatusCode() == e.getResponse().getStatus()) {
            return new IllegalArgumentException("Compliance Checker endpoint was not found!");
        }

        if (MediaType.APPLICATION_JSON_TYPE.isCompatible(e.getResponse().getType())) {
            return new IllegalStateException(
                    e.getResponse().getEntity(JsonElement.class).toString(),
                    e);
        }

        LOG.error(e.getResponse().getEntity(String.class));
        return new IllegalStateException("(" + e.getResponse().getType() + ") " + e.getMessage(), e);
    }


    public List<? extends CheckResultItem> check(String structure) {
        try {
            CheckResult result = getResource("/integration/check").type(MediaType.APPLICATION_JSON_TYPE).
                    post(CheckResult.class, new SingleCheckRequest(structure));
            // getOnlyElement expects exactly one inner list, matching the single structure sent.
            // An empty or longer outer list throws instead of returning.
            return Iterables.getOnlyElement(result.getSimpleResponses());
        } catch (UniformInterfaceException e) {
            throw handle(e);
        }
    }
}
