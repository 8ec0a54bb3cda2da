/*
 * Looks up the image link generator registered for a structure reference type.
 */
package beldetia.jchem.ws2base.content.image;

public interface ImageLinkGeneratorProvider {
    <T> ImageLinkGenerator<T> getImageLinkGenerator(Class<T> structureRefType);
}
