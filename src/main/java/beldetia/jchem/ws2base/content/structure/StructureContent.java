package beldetia.jchem.ws2base.content.structure;

import java.util.Map;

import javax.ws.rs.core.UriBuilder;

/**
 * Holds a URI template and its variable values. Expansion happens only when a URL is requested.
 */
public class StructureContent {
    private final UriBuilder structureBaseUri;
    private final Map<String, Object> urlParams;

    public StructureContent(UriBuilder structureBaseUri, Map<String, Object> urlParams) {
        this.structureBaseUri = structureBaseUri;
        this.urlParams = urlParams;
    }

    public String getContentBaseUrl() {
        return structureBaseUri.buildFromMap(urlParams).toString();
    }

    /**
     * Adds format and contentName as query parameters to a copy of the template, then expands the
     * template variables such as {id}.
     */
    public String getContentUrl(String format, String contentName) {
        return structureBaseUri.clone()
                .queryParam("format", format)
                .queryParam("contentName", contentName)
                .buildFromMap(urlParams)
                .toString();
    }
}
