/*
 * Exports reactions as text like StringMolExporterCalculator. The ReactionConverter processor runs
 * first, and its ChMolecule output is passed to the inherited exporter. Format choice, the warm-up
 * export and the TEXT header all come from the parent.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.converters.base.ReactionConverter;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.gson.JsonElement;

import java.net.URI;

public class StringReactionExporterCalculator extends StringMolExporterCalculator {
    
    private final ReactionConverter converter = new ReactionConverter();

    public StringReactionExporterCalculator(String defaultFormat) {
        super(defaultFormat);
    }
    
    @Override
    public ParallelProcessor.Processor<String, ChMolecule, FieldMapperContext> getProcessor(JsonElement parameters, URI baseUri) {
        // The converter is created once per calculator and asked for its processor with null
        // parameters.
        return ParallelProcessor.chain(converter.getProcessor(null), super.getProcessor(parameters, baseUri));
    }
    
    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return super.getHeaderInfo(context);
    }
}
