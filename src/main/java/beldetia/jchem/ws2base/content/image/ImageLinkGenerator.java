/*
 * Produces an image URI for a structure reference; in the shown implementation, non-null override
 * arguments replace the matching ImageParameters values.
 */
package beldetia.jchem.ws2base.content.image;

import beldetia.jchem.ws2base.content.ContentGenerator;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

import java.net.URI;

public interface ImageLinkGenerator<T> extends ContentGenerator<T> {
    URI generateImageLink(T structureRef, String typeOverride, Integer widthOverride, Integer heightOverride, ImageParameters params, URI baseUri);
}
