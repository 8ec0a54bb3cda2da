/*
 * Exports a molecule to a text format and returns the string. The format is fixed at construction
 * or, when none was given, taken from the request. The constructor runs one throwaway export
 * before any processor is built.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.formats.MolImporter;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2base.util.WsMolExporter;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.gson.JsonElement;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringMolExporterCalculator implements FieldCalculator<String, ChMolecule> {
    
    private static final Logger LOG = LoggerFactory.getLogger(StringMolExporterCalculator.class);

	/**
	 * Null means the request decides; an empty constructor argument is stored as null too.
	 */
	private String defaultFormat = null;

    public StringMolExporterCalculator(String defaultFormat) {
        this.defaultFormat = ("".equals(defaultFormat)) ? null : defaultFormat;
        
        // initialize exporter for later use to increase exporting speed
        try {
            // Any failure of this warm-up export is ignored, so construction does not fail because
            // of it.
            WsMolExporter.exportToFormat(MolImporter.importMol("aspirin"), "name");
        } catch (Exception ignored) {}
    }

    @Override
    public ParallelProcessor.Processor<String, ChMolecule, FieldMapperContext> getProcessor(JsonElement parameters, URI baseUri) {
        // The request is used only when there is no default and the request is a JSON primitive. A
        // default of mrv ignores the request. With no default, a request of "sdf" exports sdf,
        // while an object request leaves the format null.
        String format = defaultFormat == null && parameters != null && parameters.isJsonPrimitive()
                ? parameters.getAsString() : defaultFormat;
                
        return (molecule, context) -> molecule.exportToFormat(format);
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.TEXT, FieldSource.GENERATED);
    }

}
