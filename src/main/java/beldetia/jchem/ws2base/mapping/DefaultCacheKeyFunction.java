package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;

/**
 * The {@code DefaultCacheKeyFunction} class implements default cache key function implementation.
 * <p>
 *     It generates cache key postfix from irregular fields:
 *     <ul>
 *         <li>{@link ChMolecule#getPaintedMolecule()}
 *         <ul>
 *             <li>{@link PaintedMolecule#getGeneratorIdentifier()}</li>
 *         </ul>
 *     </ul>
 *
 * @see AbstractCacheKeyFunction
 */
public class DefaultCacheKeyFunction extends AbstractCacheKeyFunction {

    /**
     * The postfix depends only on the painted molecule's generator identifier. It is null when the
     * molecule has no painted molecule.
     */
    @Override
    protected String generateCacheKeyPostfix(ChMolecule molecule) {
        if(molecule.getPaintedMolecule() != null){
            return generateObjectHash(molecule.getPaintedMolecule().getGeneratorIdentifier());
        }
        return null;
    }

}
