/*
 * Exports a molecule into a MolExporterResult. The result holds the structure in a chosen format,
 * flags for Markush and reaction input, any text box contents, and content links when a link
 * provider is injected. The format string is the parameter type, so ParameterizedFieldCalculator
 * deserializes it from the default and request JSON and hands it to getProcessor. The processor
 * calls the static getMolExporterResult once per molecule. That static method receives the link
 * provider as an argument and reads no instance state.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.content.structure.StructureContent;
import beldetia.jchem.ws2base.content.structure.StructureLinkGeneratorProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.MoleculeExt;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.MolExporterResult;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.net.URI;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class JsonMolExporterCalculator extends ParameterizedFieldCalculator<MolExporterResult, ChMolecule, String> {

    private static final Logger LOG = LoggerFactory.getLogger(JsonMolExporterCalculator.class);

    /**
     * Optional; when absent, results carry no content URLs.
     */
    @Autowired(required = false)
    private StructureLinkGeneratorProvider contentLinkGeneratorFactory;

    public JsonMolExporterCalculator(String defaultParamsJson) {
        super(defaultParamsJson, String.class);
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.STRUCTUREDATA, FieldSource.GENERATED);
    }

    @Override
    public ParallelProcessor.Processor<MolExporterResult, ChMolecule, FieldMapperContext> getProcessor(String format, URI baseUri) {
        return (input, context) -> JsonMolExporterCalculator.getMolExporterResult(input, format,
                baseUri, contentLinkGeneratorFactory);
    }
    
    public static MolExporterResult getMolExporterResult(ChMolecule input, String format, URI baseUri, StructureLinkGeneratorProvider contentLinkGeneratorFactory) throws Exception {
        // Null and empty both fall back to mrv. With no default JSON, the base class builds the
        // String parameter through newInstance, which gives an empty string, so that case also
        // lands on mrv.
        if (format == null || "".equals(format)) {
            format = "mrv"; // export as mrv by default
        }

        ChMolecule molecule = input.getActualMolecule(false);
        MolExporterResult result = new MolExporterResult();

        result.setFormat(format);

        // if there is no string form, export as binary

        String molString = molecule.exportToFormat(format);

        // A null text export is taken to mean the format has no string form, so the binary export
        // is stored instead; exactly one of structure or binaryStructure is set here.
        if (molString == null) {
            result.setBinaryStructure(molecule.exportToBinaryFormat(format));
        } else {
            result.setStructure(molString);
        }

        Molecule mol = molecule.getMolecule();
        // mark markush molecule as such
        boolean isMarkush = (mol instanceof RgMolecule);
        // The Markush, reaction and text box fields are set only when true or non-empty and are
        // left unset otherwise.
        if (isMarkush) {
            result.setIsMarkush(isMarkush);
        }

        boolean isReaction = mol.isReaction();
        if (isReaction) {
            result.setIsReaction(true);
        }

        // add text box contents, if any
        List<String> texts = MoleculeExt.getTexts(mol);
        if (!texts.isEmpty()) {
            result.setTextBoxes(texts);
        }

        String contentName = "structure"; // default content name

        // Add content URI generated based on baseUri and format
        if (contentLinkGeneratorFactory != null) {
            // The generator is looked up for ChMolecule and given the actual molecule with the
            // base URI; a null content leaves both URL fields unset.
            StructureContent content = contentLinkGeneratorFactory.getStructureLinkGenerator(ChMolecule.class).generateStructureLink(molecule, baseUri);
            if (content != null) {
                result.setContentBaseUrl(content.getContentBaseUrl());
                result.setContentUrl(content.getContentUrl(format, contentName));
            }
        }

        return result;
    }

}
