package beldetia.jchem.ws2base.mapping.converters.base;

import beldetia.jchem.ws2base.mapping.converters.MolConverter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Instance factory for finding or creating molecule structure converter objects by pre-defined constants of type {@link BaseConverter}.
 * 
 * @see BaseConverter
 * @see MolConverter
 * @see MoleculeCleaner
 * @see MoleculeStandardizer
 * @see ReactionConverter
 * @see MoleculeHydrogenizer
 */
public final class BaseMolConverterFactory extends AbstractCachingMolConverterFactory<BaseConverter> {

    @Autowired
    public BaseMolConverterFactory(final ConfigurableApplicationContext context) {
        super(context);
    }

    @Override
    protected Class<BaseConverter> getConverterTypes() {
        // The constant names of this enum are the converter strings that converterFromString
        // accepts.
        return BaseConverter.class;
    }

    @Override
    protected MolConverter<?> createConverter(final BaseConverter converterType) {
        MolConverter<?> converter = null;
        switch (converterType) {
            case clean:
                converter = new MoleculeCleaner();
                break;
            case standardizer:
                converter = new MoleculeStandardizer();
                break;
            case reactionConverter:
                converter = new ReactionConverter();
                break;
            case hydrogenizer:
                converter =  new MoleculeHydrogenizer();
                break;
		default:
			break;
        }
        return converter; 
    }
    
}
