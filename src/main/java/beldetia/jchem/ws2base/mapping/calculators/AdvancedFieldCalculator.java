/*
 * Base for field calculators that wrap an AdvancedCalculator and produce one AdvancedFieldResult
 * per input molecule. The processor from getProcessor obtains a calculator through
 * getCalculatorInstance and prepares the molecule. It then calls checkMolecule, setMolecule and
 * run in that order, before the subclass extracts values in getResult. Subclasses supply both
 * abstract methods, and the header always reports a complex calculator field.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.google.common.base.Preconditions;
import com.google.gson.JsonElement;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AdvancedFieldCalculator<C extends AdvancedCalculator, Pparams> extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, Pparams> {

    public AdvancedFieldCalculator(JsonElement defaultParameters, Class<? extends Pparams> parametersType) {
        super(defaultParameters, parametersType);
    }

    public AdvancedFieldCalculator(String defaultParamsJson, Class<? extends Pparams> parametersType) {
        super(defaultParamsJson, parametersType);
    }

    public AdvancedFieldCalculator(Class<? extends Pparams> parametersType) {
        super(parametersType);
    }

    protected abstract AdvancedFieldResult getResult(C calculator, Pparams parameters, Molecule molecule) throws PluginException;

    protected abstract C getCalculatorInstance(Pparams parameters) throws PluginException;

    private static final Logger LOG = LoggerFactory.getLogger(AdvancedFieldCalculator.class);

    @Override
    public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(Pparams parameters, URI baseUri) {
        // Failures in getCalculatorInstance, checkMolecule, setMolecule or run are not caught here
        // and propagate out of the processor; only getResult and the result message are guarded
        // below.
        return (input, context) -> {
            AdvancedFieldResult result = new AdvancedFieldResult();
            Preconditions.checkNotNull(input.getMolecule(), "Input is null!");
            C calculator = getCalculatorInstance(parameters);

            Molecule m = input.getMolecule();
            // The molecule is modified in place: its S-groups are contracted unless one already
            // is, before the calculator sees it.
            if (!m.hasContractedSgroup()) {
                m.contractSgroups(2);
            }
            calculator.checkMolecule(m);
            calculator.setMolecule(m);
            calculator.run();

            try {
                result = getResult(calculator, parameters, m);
                result.setResultMessage(calculator.getResultMessage());
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                result.setErrorMessage(e.getMessage());
            }

            // The warning is copied on both the success path and the error path.
            result.setWarningMessage(calculator.getWarningMessage());
            return result;
        };
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
    }

}
