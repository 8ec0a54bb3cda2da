package beldetia.jchem.ws2base.mapping.converters.base;

/**
 * Enumeration of the converter ids for which predefined base converters are provided by the convertor factory {@link BaseMolConverterFactory}.
 * 
 * @see BaseMolConverterFactory
 */
public enum BaseConverter {
    
    /**
     * {@link MoleculeCleaner} molecule structure converter.
     */
    clean,
    /**
     * {@link MoleculeStandardizer} molecule structure converter.
     */
    standardizer,
    /**
     * {@link ReactionConverter} molecule structure converter.
     */
    reactionConverter,
    /**
     * {@link MoleculeHydrogenizer} molecule structure converter.
     */
    hydrogenizer;
    
}
