/*
 * Encodes a byte array as standard padded base64 text; it serves as the last step of a processor
 * chain whose previous stage emits bytes.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;

import com.google.common.io.BaseEncoding;

public class Base64Processor implements ParallelProcessor.Processor<String, byte[], FieldMapperContext> {

    private static final BaseEncoding ENCODING = BaseEncoding.base64();

    @Override
    public String process(byte[] binaryData, FieldMapperContext context) throws Exception {
        return ENCODING.encode(binaryData);
    }
}
