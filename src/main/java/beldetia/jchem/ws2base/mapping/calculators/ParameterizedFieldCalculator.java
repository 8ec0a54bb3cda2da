/*
 * Base for calculators whose parameters are a typed object P built from JSON. Default JSON given
 * at construction is parsed once into a tree. Each getProcessor(JsonElement, URI) call
 * deserializes the defaults, merges the request JSON on top, validates the result when a Validator
 * is injected, and hands it to the subclass's typed getProcessor. Rounding helpers are provided
 * for subclasses to apply to numeric output.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.beldetia.connect.common.util.ExceptionHandler;
import beldetia.jchem.ws2base.util.JsonUtils;
import com.beldetia.connect.common.validation.ValidatorAspect;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.net.URI;

import javax.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class ParameterizedFieldCalculator<O, I, P> implements FieldCalculator<O, I>, InitializingBean {
    
    private static final Logger LOG = LoggerFactory.getLogger(ParameterizedFieldCalculator.class);
    
    protected static final Gson GSON = WsGsonBuilder.getGson();

    @Autowired(required=false)
    private Validator validator;
    /**
     * Null when no default JSON was given, in which case parameters start from a no-argument
     * instance of parametersType.
     */
    private JsonElement defaultParameters;
    private Class<? extends P> parametersType;
    
    public ParameterizedFieldCalculator(Class<? extends P> parametersType) {
        this((String) null, parametersType);
    }
    
    public ParameterizedFieldCalculator(String defaultParamsJson, Class<? extends P> parametersType) {
        this(parseJsonTree(defaultParamsJson), parametersType);
    }
    
    public ParameterizedFieldCalculator(JsonElement defaultParameters, Class<? extends P> parametersType) {
        this.defaultParameters = defaultParameters;
        this.parametersType = parametersType;
    }
    
    private static JsonElement parseJsonTree(String json) {
        if (json == null || "".equals(json)) {
            return null;
        }
        return GSON.fromJson(json, JsonElement.class);
    }

    /**
     * Builds a fresh parameters object on every call. Request JSON is first read into the
     * parameters type, which drops properties the type does not declare. Both objects are then
     * turned back into trees and combined by JsonUtils.merge, with the defaults as the first
     * argument and the request as the second.
     */
    private P getFinalParameters(JsonElement requestParameters) throws Exception {
        P finalParameters;
        if (defaultParameters == null) {
            // Requires parametersType to have an accessible no-argument constructor; otherwise the
            // reflective exception propagates to getProcessor.
            finalParameters = parametersType.newInstance();
        } else {
            finalParameters = GSON.fromJson(defaultParameters, parametersType);
        }

        if (requestParameters != null) {
            P requestParametersDeserialized = GSON.fromJson(requestParameters, parametersType);
            finalParameters = GSON.fromJson(JsonUtils.merge(GSON.toJsonTree(finalParameters), GSON.toJsonTree(requestParametersDeserialized)), parametersType);
        }
        return finalParameters;
    }

    @Override
    public ParallelProcessor.Processor<O, I, FieldMapperContext> getProcessor(JsonElement requestParameters, URI baseUri) {
        try {

            P params = getFinalParameters(requestParameters);

            Preconditions.checkNotNull(params, "Parameters cannot be null!");

            // Validate parameters
            if (validator != null) {
                ValidatorAspect.validateObjects(validator, params);
            }

            return getProcessor(params, baseUri);
        } catch (Exception e) {
            // Any failure in building, checking or validating parameters, or in the subclass's
            // getProcessor, is thrown at processor creation as what
            // ExceptionHandler.asIllegalState returns.
            throw ExceptionHandler.asIllegalState(e);
        }
    }
    
    public abstract ParallelProcessor.Processor<O, I, FieldMapperContext> getProcessor(P params, URI baseUri);

    public Class<? extends P> getParametersType() {
        return parametersType;
    }

    public JsonElement getDefaultParameters() {
        return defaultParameters;
    }
    
    /**
     * The stored defaults serve as both the base and the request, so they go through the same
     * merge path used for requests.
     */
    public P parseDefaultParameters() throws Exception {
        return getFinalParameters(defaultParameters);
    }
    
    /**
     * Decimal places kept by round; callers may add more through extraPrecision.
     */
    private static final int DOUBLE_PRECISION = 4;

    protected double round(double unrounded) {
        return round(unrounded, 0);
    }

    protected double round(double unrounded, int extraPrecision) {
        // BigDecimal cannot represent infinities or NaN, so these are returned unchanged.
        if (Double.isInfinite(unrounded) || Double.isNaN(unrounded)) {
            return unrounded;
        }
        BigDecimal bigDecimalValue = new BigDecimal(unrounded);
        // Rounds half up at 4 + extraPrecision places; for example, 1.23456 becomes 1.2346 with no
        // extra precision. The BigDecimal is built from the exact binary value of the double.
        BigDecimal rounded = bigDecimalValue.setScale(DOUBLE_PRECISION + extraPrecision, BigDecimal.ROUND_HALF_UP);
        return rounded.doubleValue();
    }

    protected double[] round(double[] unrounded) {
        double[] rounded = new double[unrounded.length];

        for (int i = 0; i < unrounded.length; i++) {
            rounded[i] = round(unrounded[i]);
        }

        return rounded;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs after Spring injection. Without a validator, getProcessor skips validation, so this
        // only logs a warning.
        if(validator == null) {
            LOG.warn("No validator found for ParameterizedFieldCalculator instance");
        }
    }
}
