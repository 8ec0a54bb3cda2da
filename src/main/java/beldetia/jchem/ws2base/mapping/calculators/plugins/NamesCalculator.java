/*
 * Produces common names, the IUPAC name, SMILES and InChI for each molecule by exporting it to
 * text formats, without any calculation plugin. getProcessor returns a lambda that the parallel
 * processor calls once per input molecule. Each export sits in its own try block, so a failure in
 * one format is logged as a warning and the other formats are still filled in. The field is
 * declared as complex and generated.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.NamesCalculatorParams;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NamesCalculator extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, NamesCalculatorParams> {

    private static final Logger LOG = LoggerFactory.getLogger(NamesCalculator.class);

    public NamesCalculator(String defaultParamsJson) {
        super(defaultParamsJson, NamesCalculatorParams.class);
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.COMPLEX, FieldSource.GENERATED); 
    }
    
    @Override
    public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(NamesCalculatorParams params, URI baseUri) {
        return (input, context) -> {
            AdvancedFieldResult result = new AdvancedFieldResult();
            try {
                // The common-name export holds one name per line. Splitting on newline gives an
                // array that is stored as a repeated text field, so a two-line export produces two
                // entries.
                String commonNamesString = input.exportToFormat("name:common,all");
                String[] commonNames = commonNamesString.split(Character.toString('\n'));
                result.put("common", commonNames, FieldType.TEXT, true);
            } catch (Exception e) {
                LOG.warn(e.getMessage());
            }
            try {
                String iupacName = input.exportToFormat("name");
                result.put("iupac", iupacName, FieldType.TEXT);
            } catch (Exception e) {
                LOG.warn(e.getMessage());
            }
            try {
                // The ":u" option, which requests unique SMILES, is appended only when the
                // parameter asks for it.
                String smiles = input.exportToFormat("smiles" + (params.isUniqueSmiles()?":u":""));
                result.put("smiles", smiles, FieldType.TEXT);
            } catch (Exception e) {
                LOG.warn(e.getMessage());
            }
            try {
                // The ":AuxNone" option is added when auxiliary InChI data is not wanted; with
                // inchiAux true, the plain "inchi" format is used.
                String inchi = input.exportToFormat("inchi" + (params.isInchiAux()?"":":AuxNone"));
                result.put("inchi", inchi, FieldType.TEXT);
            } catch (Exception e) {
                LOG.warn(e.getMessage());
            }
            return result;
        };
    }    

}
