/*
 * Exports reactions the same way as JsonMolExporterCalculator, but first passes each input through
 * the ReactionConverter processor. The converter's ChMolecule output is fed into the inherited
 * exporter, which also resolves the default mrv format. The header stays the parent's
 * STRUCTUREDATA.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.converters.base.ReactionConverter;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.MolExporterResult;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import java.net.URI;

public class JsonReactionExporterCalculator extends JsonMolExporterCalculator {

    private final ReactionConverter converter = new ReactionConverter();

    public JsonReactionExporterCalculator(String defaultParamsJson) {
        super(defaultParamsJson);
    }

    @Override
    public ParallelProcessor.Processor<MolExporterResult, ChMolecule, FieldMapperContext> getProcessor(String params, URI baseUri) {
        // The converter is asked for its processor with null parameters, and the parent processor
        // receives the same format and base URI.
        return ParallelProcessor.chain(converter.getProcessor(null), super.getProcessor(params, baseUri));
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return super.getHeaderInfo(context);
    }

}
