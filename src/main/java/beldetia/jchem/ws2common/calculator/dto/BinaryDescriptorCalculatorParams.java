package beldetia.jchem.ws2common.calculator.dto;

import com.google.gson.JsonObject;

/**
 * Which binary fingerprint to generate, with the settings of its generator.
 */
public class BinaryDescriptorCalculatorParams {

    private DescriptorType type = DescriptorType.ECFP;
    private JsonObject parameters;

    public DescriptorType getType() {
        return type;
    }

    public JsonObject getParameters() {
        return parameters;
    }

    public enum DescriptorType {
        /**
         * Extended-connectivity (circular) fingerprint.
         */
        ECFP,
        /**
         * Chemical (path-based) fingerprint.
         */
        CFP
    }
}
