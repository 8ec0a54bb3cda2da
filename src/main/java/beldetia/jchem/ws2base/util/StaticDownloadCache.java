package beldetia.jchem.ws2base.util;

import beldetia.jchem.ws2common.services.UtilService;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * A cache for export results to provide facility to download the content of the
 * result.
 *
 */
public class StaticDownloadCache {

    /**
     * Stores output from previous exports for two minutes after their last access.
     */
    private static final Cache<String, Response> DOWNLOAD_CACHE = CacheBuilder.newBuilder()
            .expireAfterAccess(2, TimeUnit.MINUTES)
            .build();

    /**
     * Returns the content of the resource from the cache.
     *
     * @param resourceId Id of the resource.
     * @return The cached response.
     */
    public static Response getContent(final String resourceId) {
        // Unknown and expired ids both give 404. A hit counts as an access and restarts the
        // two-minute expiry. The entry is kept, so the same id can be fetched again.
        final Response output = DOWNLOAD_CACHE.getIfPresent(resourceId);
        if (output == null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
        return output;
    }

    /**
     * Caches an arbitrary response and return an identifier to fetch it.
     *
     * @param response The response to be cached.
     * @return The resource id of the response.
     */
    public static String getResourceId(final Response response) {
        // A fresh random id per call: caching the same response twice creates two independent
        // entries.
        final String exportResourceId = UUID.randomUUID().toString();
        DOWNLOAD_CACHE.put(exportResourceId, response);
        return exportResourceId;
    }

    /**
     * Adds the response to the download cache and generates an export url to
     * fetch it.
     *
     * @param response The response to cache.
     * @param uriInfo UriInfo instance for building the export uri.
     * @return The url to download the export.
     */
    public static String generateExportUrl(final Response response, UriInfo uriInfo) {
        // The response is cached before the URL is built, so if building fails, the entry sits
        // unreachable until it expires.
        final String exportResourceId = getResourceId(response);
        // The key has to match the template variable in the exportFromResource path. buildFromMap
        // fails when a template variable is left without a value.
        final Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("resourceId", exportResourceId);
        return uriInfo.getBaseUriBuilder().path(UtilService.class).path(UtilService.class, "exportFromResource").
                buildFromMap(parameters).
                toString();
    }

}
