/*
 * Finds the structure link generator registered for a structure reference type.
 */
package beldetia.jchem.ws2base.content.structure;

public interface StructureLinkGeneratorProvider {
    <T> StructureLinkGenerator<T> getStructureLinkGenerator(Class<T> structureRefType);
}
