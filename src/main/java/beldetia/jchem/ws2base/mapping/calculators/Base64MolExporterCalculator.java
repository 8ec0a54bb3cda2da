/*
 * Produces a base64 text field for a molecule by running a BinaryMolExporterCalculator in the
 * format given at construction and encoding its bytes with Base64Processor. The header reports the
 * field as generated base64 binary.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.gson.JsonElement;

import java.net.URI;

public class Base64MolExporterCalculator implements FieldCalculator<String, ChMolecule> {

    private BinaryMolExporterCalculator delegate;

    public Base64MolExporterCalculator(String format) {
        this.delegate = new BinaryMolExporterCalculator(format);
    }

    @Override
    public ParallelProcessor.Processor<String, ChMolecule, FieldMapperContext> getProcessor(JsonElement parameters, URI baseUri) {
        // The delegate's byte output feeds the Base64Processor, so the chained processor yields
        // one string per molecule.
        return ParallelProcessor.chain(delegate.getProcessor(parameters, baseUri), new Base64Processor());
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.B64_BINARY, FieldSource.GENERATED);
    }
}
