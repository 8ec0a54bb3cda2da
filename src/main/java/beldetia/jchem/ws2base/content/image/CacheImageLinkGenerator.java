/*
 * Builds image links under /util/display on the given base URI, naming the image from the cached
 * molecule's id plus the size and style values prepared by the base class.
 */
package beldetia.jchem.ws2base.content.image;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;

import java.net.URI;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

import org.springframework.beans.factory.annotation.Autowired;

public class CacheImageLinkGenerator extends AbstractWsImageLinkGenerator {
    @Autowired
    private GlobalCache globalCache;

    @Override
    public int priority() {
        return 100;
    }

    @Override
    protected URI buildUri(ChMolecule displayMol, URI baseUri, Map<String, Object> urlParams) {
        final UriBuilder cacheUriBuilder = UriBuilder
                .fromUri(baseUri)
                .path("/util/display/{id}_{width}x{height}{3d}{chiral}{scale}.{extension}");

        // Adds the value from globalCache.cacheMolecule to the shared map to fill {id}; this runs
        // on every link request.
        urlParams.put("id", globalCache.cacheMolecule(displayMol));

        return cacheUriBuilder.buildFromMap(urlParams);
    }
}
