/*
 * Turns the input structure into a reaction and, when the parameters name an auto-mapping style,
 * maps the reaction's atoms before wrapping it in a new molecule. The static convertToReaction
 * does only the first step and can be called on its own.
 */
package beldetia.jchem.ws2base.mapping.converters.base;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.converters.MolConverter;
import beldetia.jchem.ws2common.calculator.dto.ReactionConverterParams;
import beldetia.struc.Molecule;

import com.beldetia.mapper.AutoMapper;
import com.beldetia.mapper.Mapper;

/**
 * Implementation of molecule structure converter that wraps the method
 * {@link beldetia.marvin.modules.reaction.ReactionConverter#convertToReaction(Molecule)}
 * of class {@link beldetia.marvin.modules.reaction.ReactionConverter}.
 * 
 * @see beldetia.marvin.modules.reaction.ReactionConverter
 */
public class ReactionConverter extends MolConverter<ReactionConverterParams> {
	
    public ReactionConverter() {
        super(ReactionConverterParams.class);
    }
    
    @Override
    protected ChMolecule convert(final ChMolecule reactionConverterInput, final ReactionConverterParams params) throws Exception {
        ChMolecule converted = convertToReaction(reactionConverterInput);
        AutoMapper.Options autoMapperOptions;
        // Each of the three styles maps to the mapper style of the same name. Null parameters or
        // any other style leave the options null, so no mapping runs. A null style on non-null
        // parameters throws NullPointerException at the switch.
        if (params != null) {
        	autoMapperOptions = new AutoMapper.Options();
        	switch (params.getAutoMappingStyle()) {
			case CHANGING:
				autoMapperOptions.setMappingStyle(Mapper.MappingStyle.CHANGING);
				break;
			case COMPLETE:
				autoMapperOptions.setMappingStyle(Mapper.MappingStyle.COMPLETE);
				break;
			case MATCHING:
				autoMapperOptions.setMappingStyle(Mapper.MappingStyle.MATCHING);
				break;
			default:
				autoMapperOptions = null;
				break;
        	}
        } else {
        	autoMapperOptions = null;
        }
    	
        Molecule reaction = converted.getMolecule();
        if (autoMapperOptions != null) {
        	// The single reaction is passed in a one-element array. Any return value is ignored,
        	// and the result is built from the same reaction object.
        	AutoMapper.mapReaction(autoMapperOptions, new Molecule[]{reaction});
        }
    	return new ChMolecule(reaction);
    }
    
    /**
     * Unwraps the molecule, converts it with the library reaction converter and wraps the
     * converted structure in a new ChMolecule.
     */
    public static ChMolecule convertToReaction(final ChMolecule chMol) {
        return new ChMolecule(beldetia.marvin.modules.reaction.ReactionConverter.convertToReaction(chMol.getMolecule()));	
    }

}
