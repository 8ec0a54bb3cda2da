package beldetia.jchem.ws2base.restservices;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.content.structure.StructureLinkGeneratorProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;

/**
 * A utility class that is responsible for getting a molecule using the global cache first.
 *
 */
public abstract class AbstractMoleculeProvider {

  /**
   * Get the molecule by the database row identifier
   * @param originId {@link Comparable} database row identifier
   * @return {@link ChMolecule} or null if it cannot be found by the row identifier
   * @throws Exception
   */
  public abstract ChMolecule getMoleculeByRowId(Comparable<?> originId) throws Exception;

  /**
   * Get the global cache provider
   * @return {@link GlobalCache}
   */
  public abstract GlobalCache getGlobalCache();

  /**
   * Get the file link generator factory
   * @return {@link StructureLinkGeneratorProvider}
   */
  public abstract StructureLinkGeneratorProvider getContentLinkGeneratorFactory();

  /**
   * Get the molecule whether it is cached in the global cache or from an external data-base.
   * @param originId {@link String} which represents either an external database row identifier or the
   * content cache key.
   * @return {@link ChMolecule}
   * @throws Exception
   */
  public final ChMolecule getMolecule(String originId) throws Exception {
    // Null or empty ids are rejected before any lookup.
    if (originId == null || "".equals(originId)) {
      throw new IllegalArgumentException("Id must be provided for the target molecule!");
    }

    Comparable<?> rowId;
    try {
      // Numeric ids reach the row lookup as Integer and others as the string itself, e.g. "42"
      // becomes 42. Values outside the int range stay strings.
      rowId = Integer.parseInt(originId);
    } catch (Exception e) {
      // not numeric: use the id as it is
      rowId = originId;
    }
    // The cache is always checked first with the raw string. The row lookup runs only on a miss
    // and may still return null.
    ChMolecule mol = getGlobalCache().getMoleculeIfPresent(originId);
    if (mol == null) {
      mol = getMoleculeByRowId(rowId);
    }
    return mol;
  }

  /**
   * Cache molecule in the global cache and return the new instance
   * @param mol {@link ChMolecule}
   * @return {@link ChMolecule}
   */
  public final ChMolecule getMolecule(ChMolecule mol) {
    // Returns the instance held in the cache under the new key, not the argument.
    return getGlobalCache().getMoleculeIfPresent( getGlobalCache().cacheMolecule(mol) );
  }

}
