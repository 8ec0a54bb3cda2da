package beldetia.jchem.ws2base.restservices;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;

/**
 * A helper class that extends {@link AbstractStructureDetailsResource} in a way that the global
 * cache is used for caching structures. Subclasses need to provide the {@link GlobalCache}.
 *
 */
public abstract class AbstractCachingStructureDetailsResource extends AbstractStructureDetailsResource {

  // ------------------------------------------ Function methods -----------------------------------------

  @Override
  protected final ChMolecule cacheStructure(ChMolecule structure) {
    // Stores the structure in the global cache and returns the instance held under the returned
    // key, so callers share the cached copy rather than the argument.
    return getGlobalCache().getMoleculeIfPresent( getGlobalCache().cacheMolecule(structure) );
  }

  // --------------------------- Abstract methods to be implemented by subclasses ------------------------

  /**
   * Get the global cache provider for the resource.
   *
   * @return {@link GlobalCache}
   */
  protected abstract GlobalCache getGlobalCache();

}
