/*
 * Binds a generator to one structure reference type and a ranking priority.
 */
package beldetia.jchem.ws2base.content;

public interface ContentGenerator<T> {
    Class<T> getStructureRefClass();

    int priority();
}
