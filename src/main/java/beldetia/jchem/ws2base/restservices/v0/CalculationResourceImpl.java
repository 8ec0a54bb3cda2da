/*
 * Exposes one calculator, named by a definition string, as a REST calculation endpoint. The GET
 * and form variants build a StructureCalculationRequest and fall through to the JSON variant,
 * which wraps the structure in a ChMolecule. The molecule is then swapped for the provider's
 * cached instance, the calculator is fetched from a static cache shared by all instances, and the
 * molecule passes through the request's filter chain. The calculator runs on the resulting
 * one-element list, and the Java type of its value picks the response media type.
 */
package beldetia.jchem.ws2base.restservices.v0;

import beldetia.jchem.ws2base.CacheStatsHandler;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.restservices.AbstractMoleculeProvider;
import beldetia.jchem.ws2base.util.BatchErrorHandler;
import beldetia.jchem.ws2common.dto.StructureCalculationRequest;
import beldetia.jchem.ws2common.dto.StructureFilter;
import beldetia.jchem.ws2common.resources.CalculationResource;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.beldetia.connect.common.dto.BatchResult;
import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class CalculationResourceImpl implements CalculationResource {
    /**
     * Shared by all instances and keyed by calculator definition, so a definition's calculator is
     * built on first use and reused until ten minutes pass without access.
     */
    private static Cache<String, ParameterizedFieldCalculator<?, ChMolecule, ?>> fieldCalculators = CacheStatsHandler.buildCache(
            CacheBuilder.newBuilder()
                    .expireAfterAccess(10, TimeUnit.MINUTES));
    private final String calculatorDefinition;
    private final FieldMapper fieldMapper;
    private final AbstractMoleculeProvider molProvider;

    public CalculationResourceImpl(String calculatorDefinition, FieldMapper fieldMapper, AbstractMoleculeProvider molProvider) {
        this.calculatorDefinition = calculatorDefinition;
        this.fieldMapper = fieldMapper;
        this.molProvider = molProvider;
    }

    @Override
    public Response calculateGet(String structure, String inputFormat, String parameters, UriInfo uriInfo) throws Exception {
        return calculateFormPost(structure, inputFormat, parameters, uriInfo);
    }

    @Override
    public Response calculateFormPost(String structure, String inputFormat, String parameters, UriInfo uriInfo) throws Exception {
        StructureCalculationRequest request = new StructureCalculationRequest();
        request.setStructure(structure);
        request.setInputFormat(inputFormat);
        // Parameters that parse as JSON are passed on as that element; text that fails to parse is
        // kept as a single JSON string primitive instead of failing the request.
        if (parameters != null) {
            try {
                request.setParameters(WsGsonBuilder.getGson().fromJson(parameters, JsonElement.class));
            } catch (Exception e) {
                request.setParameters(new JsonPrimitive(parameters));
            }
        }
        return calculateJsonPost(request, uriInfo);
    }

    @Override
    public Response calculateJsonPost(StructureCalculationRequest request, UriInfo uriInfo) throws Exception {
        // A missing request body fails with a NullPointerException carrying this message.
        Preconditions.checkNotNull(request, "No request data found!");
        return calculateResponse(new ChMolecule(request.getStructure(), request.getInputFormat()), request.getParameters(), request.getFilterChain(), uriInfo);
    }

    protected Response calculateResponse(ChMolecule molecule, JsonElement parameters, List<StructureFilter> filterChain, UriInfo uriInfo) throws Exception {
        Object value = calculateField(molecule, parameters, filterChain, calculatorDefinition, uriInfo);
        // String values go out as text/plain, byte arrays as application/octet-stream and
        // everything else as JSON.
        MediaType mediaType = MediaType.APPLICATION_JSON_TYPE;
        if (value instanceof String) {
            mediaType = MediaType.TEXT_PLAIN_TYPE;
        } else if (value instanceof byte[]) {
            mediaType = MediaType.APPLICATION_OCTET_STREAM_TYPE;
        }
        return Response.ok(value).type(mediaType).build();
    }

    private Object calculateField(ChMolecule molecule, JsonElement parameters, List<StructureFilter> filterChain, String calculatorDefinition, UriInfo uriInfo) throws Exception {
        ChMolecule cachedInstance = molProvider.getMolecule(molecule);
        // A null from the provider means there is no cached counterpart, so the request's own
        // molecule is used.
        if (cachedInstance == null) {
            cachedInstance = molecule;
        }

        // Cache.get with a loader asks the factory only when the definition is absent; the cast
        // widens the type arguments to Object so any parameters and result pass through.
        ParameterizedFieldCalculator<Object, ChMolecule, Object> calculator = (ParameterizedFieldCalculator<Object, ChMolecule, Object>) fieldCalculators
                .get(calculatorDefinition, () -> fieldMapper.getCalculatorFactory().calculator(calculatorDefinition, null, Object.class, Object.class));
        List<ChMolecule> input = Lists.newArrayList(cachedInstance);
        // The filtered list is a lazy view; when the handler is given an error for an element, it
        // is rethrown as IllegalStateException, so a failed filter fails the whole request.
        input = Lists.transform(fieldMapper.filterMolecules(input,filterChain), new BatchErrorHandler<ChMolecule>() {
            @Override
            protected ChMolecule handleError(Exception e) {
                throw ExceptionHandler.asIllegalState(e);
            }
        });
        List<BatchResult<Object>> results = fieldMapper.calculateField(input, calculator, parameters, new FieldMapperContext(uriInfo, null), true);
        // Only one molecule goes in, so the first result is the answer and is unwrapped here.
        return results.get(0).tryGetResult();
    }

    @Override
    public Response calculateUpload(HttpServletRequest request, UriInfo uriInfo) throws Exception {
        throw new UnsupportedOperationException("Calculation with file upload is not implemented in the basic utility services. Please check request Content-Type header!");
    }
}
