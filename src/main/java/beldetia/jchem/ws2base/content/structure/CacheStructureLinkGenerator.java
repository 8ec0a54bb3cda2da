/*
 * Caches the molecule through GlobalCache and returns a StructureContent whose /util/export/{id}
 * template is left unexpanded, so StructureContent can later add query parameters before filling
 * {id}.
 */
package beldetia.jchem.ws2base.content.structure;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;

import com.google.common.collect.Maps;

import java.net.URI;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

import org.springframework.beans.factory.annotation.Autowired;

public class CacheStructureLinkGenerator extends AbstractWsStructureLinkGenerator {
    @Autowired
    private GlobalCache globalCache;

    @Override
    public int priority() {
        return 100;
    }

    @Override
    protected StructureContent buildUri(ChMolecule structure, URI baseUri) {
        Map<String, Object> urlParams = Maps.newHashMap();
        urlParams.put("id", globalCache.cacheMolecule(structure));

        final UriBuilder structureBaseUri = UriBuilder
                .fromUri(baseUri)
                .path("/util/export/{id}");

        // The map holds only id, the sole template variable, and buildFromMap needs a value for
        // it.
        return new StructureContent(structureBaseUri, urlParams);
    }
}
