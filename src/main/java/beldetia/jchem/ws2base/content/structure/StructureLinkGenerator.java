/*
 * Produces StructureContent for a structure reference relative to a base URI.
 */
package beldetia.jchem.ws2base.content.structure;

import beldetia.jchem.ws2base.content.ContentGenerator;

import java.net.URI;

public interface StructureLinkGenerator<T> extends ContentGenerator<T> {
    StructureContent generateStructureLink(T structureRef, URI baseUri);
}
