/*
 * Guards structure link generation for ChMolecule: a null base URI returns null, letting the
 * composite provider try its next candidate, and any other call is passed to buildUri.
 */
package beldetia.jchem.ws2base.content.structure;

import beldetia.jchem.ws2base.dto.ChMolecule;

import java.net.URI;

public abstract class AbstractWsStructureLinkGenerator implements StructureLinkGenerator<ChMolecule> {
    @Override
    public final StructureContent generateStructureLink(ChMolecule structure, URI baseUri) {
        if (baseUri == null) {
            return null;
        }
        return buildUri(structure, baseUri);
    }

    protected abstract StructureContent buildUri(ChMolecule structure, URI baseUri);

    @Override
    public final Class<ChMolecule> getStructureRefClass() {
        return ChMolecule.class;
    }
}
