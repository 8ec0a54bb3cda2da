/*
 * Computes a binary fingerprint for each molecule and stores it as base64 binary under the key
 * descriptor in a complex result. The descriptor generator is built once per getProcessor call,
 * from the type and the JSON parameters, and every invocation of the returned processor then
 * reuses it.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.BinaryDescriptorCalculatorParams;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.beldetia.descriptors.common.BinaryVectorDescriptor;
import com.beldetia.descriptors.common.DescriptorGenerator;
import com.beldetia.descriptors.fingerprints.cfp.CfpParameters;
import com.beldetia.descriptors.fingerprints.ecfp.EcfpParameters;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.ByteBuffer;

public class BinaryDescriptorCalculator extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, BinaryDescriptorCalculatorParams> {

    private static final Gson GSON = new Gson();

    public BinaryDescriptorCalculator() {
        super(BinaryDescriptorCalculatorParams.class);
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
    }

    private static DescriptorGenerator<BinaryVectorDescriptor> getGenerator(BinaryDescriptorCalculatorParams params) {
        // Missing parameters become an empty JSON object, so Gson yields a parameter object
        // holding only its default field values.
        final JsonObject parameters = params.getParameters() == null ? new JsonObject() : params.getParameters();
        switch (params.getType()) {
            case ECFP:
                EcfpParameters ecfpParameters = GSON.fromJson(parameters, EcfpParameters.class);
                return ecfpParameters.getDescriptorGenerator();
            case CFP:
                CfpParameters cfpParameters = GSON.fromJson(parameters, CfpParameters.class);
                return cfpParameters.getDescriptorGenerator();
            // Types other than ECFP and CFP fail when the processor is requested, not when a
            // molecule is processed.
            default:
                throw new IllegalStateException("Unhandled descriptor type: " + params.getType());
        }
    }

    /**
     * Packs each int as four bytes in ByteBuffer's default big-endian order; for example {1, 256}
     * becomes 00 00 00 01 00 00 01 00, and an empty array gives an empty result.
     */
    private static byte[] toByteArray(int[] ints) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(ints.length * Integer.BYTES);
        byteBuffer.asIntBuffer().put(ints);
        return byteBuffer.array();
    }

    @Override
    public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(BinaryDescriptorCalculatorParams params, URI baseUri) {
        // Built outside the lambda, so one generator is shared by all inputs processed through
        // this processor.
        final DescriptorGenerator<BinaryVectorDescriptor> generator = getGenerator(params);
        return (input, context) -> {
            AdvancedFieldResult result = new AdvancedFieldResult();
            BinaryVectorDescriptor descriptor =
                    generator.generateDescriptor(input.getMolecule());
            int[] fp = descriptor.getFP();
            result.put("descriptor", toByteArray(fp), FieldType.B64_BINARY);
            return result;
        };
    }

}
