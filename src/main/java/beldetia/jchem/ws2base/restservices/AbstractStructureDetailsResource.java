/*
 * Serves the details of one structure over REST: subclasses supply the molecule, a caching hook,
 * extra column headers and the field mapper, and this class runs them through the mapper. The
 * detail calls wrap the single molecule in a list, swap in its cached counterpart when the hook
 * returns one, force the "detail" view and ask the mapper for calculators and values. The field
 * calls split a slash-separated path and walk it one segment per recursive step. The first segment
 * is calculated as an included field, and each later one reaches into the previous value as a map
 * key, list index, nested batch result or bean property. A header of type LINK ends the walk with
 * a redirect, and a used-up path returns the last value.
 */
package beldetia.jchem.ws2base.restservices;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;
import beldetia.jchem.ws2common.mapping.dto.FieldMapperResult;
import beldetia.jchem.ws2common.resources.StructureDetailsResource;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.gson.JsonElement;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStructureDetailsResource implements StructureDetailsResource {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractStructureDetailsResource.class);

    /**
     * Supplies the single molecule a request works on; each public detail or field call asks for
     * it once.
     */
    protected abstract ChMolecule getStructure();

    /**
     * Returns the cached counterpart of the molecule. A null result means the original molecule is
     * kept.
     */
    protected abstract ChMolecule cacheStructure(ChMolecule molecule);

    /**
     * Headers handed to the mapper context together with the request's URI info, fetched once per
     * detail computation.
     */
    protected abstract Map<String, HeaderInfo> getAdditionalHeaders() throws Exception;

    protected abstract FieldMapper getFieldMapper();

    @Override
    public BatchResultSet simpleDetail(UriInfo uriInfo) throws Exception {
        return detail(null, uriInfo);
    }

    @Override
    public BatchResultSet detail(DisplayOptions display, UriInfo uriInfo) throws Exception {
        // The mapper got a one-element list, so only the first result set is read; the mapper's
        // headers are stored in it under AdvancedFieldResult.HEADERS so one object carries both
        // the values and the column metadata.
        FieldMapperResult details = detail(display, uriInfo, true, true);
        List<BatchResultSet> result = details.getData();
        result.get(0).put(AdvancedFieldResult.HEADERS, new BatchResult(details.getHeaders()));
        return result.get(0);
    }

    @Override
    public Response simpleField(String fieldPath, UriInfo uriInfo) throws Exception {
        return field(fieldPath, null, uriInfo);
    }

    @Override
    public Response field(String fieldPath, JsonElement fieldParameters, UriInfo uriInfo) throws Exception {
        ChMolecule molecule = getStructure();
        List<ChMolecule> moleculeList = Lists.newArrayList();
        moleculeList.add(molecule);
        // A path such as "a/b/0" becomes the segments [a, b, 0]; String.split drops trailing empty
        // strings, so "a/b/" gives [a, b].
        List<String> fieldPathList = Arrays.asList(fieldPath.split("/"));

        Stopwatch timer = Stopwatch.createStarted();
        // The walk starts with no sub-result, so the first segment is calculated as a field rather
        // than looked up in a value.
        Response response = field(moleculeList, fieldPathList, fieldParameters, uriInfo, null, null);
        LOG.info("field view: {}", timer);
        return response;
    }

    /**
     * Builds the one-element list for the current structure and passes both flags on unchanged.
     */
    private FieldMapperResult detail(DisplayOptions display, UriInfo uriInfo, boolean includeDBFields, boolean doPostProcessing) throws Exception {
        ChMolecule molecule = getStructure();
        List<ChMolecule> moleculeList = Lists.newArrayList();
        moleculeList.add(molecule);
        return detail(moleculeList, display, uriInfo, includeDBFields, doPostProcessing);
    }

    private FieldMapperResult detail(List<ChMolecule> moleculeList, DisplayOptions display, UriInfo uriInfo, boolean includeDBFields, boolean doPostProcessing) throws Exception {
        if (display == null) {
            display = new DisplayOptions();
        }
        // Overrides any view the caller set, so every result here is computed with the detail
        // view.
        display.setView("detail");

        Map<String, HeaderInfo> columnHeaders = getAdditionalHeaders();
        Stopwatch timer = Stopwatch.createStarted();
        // Lists.transform returns a lazy view, so cacheStructure runs each time the mapper reads
        // an element, not once here.
        moleculeList = Lists.transform(moleculeList, molecule -> {
            ChMolecule cached = cacheStructure(molecule);
            return cached == null ? molecule : cached;
        });
        FieldMapperContext context = new FieldMapperContext(uriInfo, columnHeaders);
        // Calculators are chosen from the display options with a context carrying the URI info and
        // headers, then run over the molecule list with the post-processing flag forwarded.
        FieldCalculatorContext finalCalculators = getFieldMapper().getCalculators(display, context);
        FieldMapperResult fieldMapperResult = getFieldMapper().calculateFields(moleculeList, finalCalculators, doPostProcessing);
        LOG.debug("detail fieldmapper: {}", timer);
        return fieldMapperResult;
    }

    /**
     * Consumes the first path segment per call and recurses on the rest, carrying the value
     * reached so far and its media type; a null subResult makes the segment be calculated as a
     * field.
     */
    private Response field(List<ChMolecule> moleculeList, List<String> fieldPathList, JsonElement fieldParameters, UriInfo uriInfo, Object subResult, MediaType subResultMediaType) throws Exception {
        if (fieldPathList.size() == 0) {
            // A used-up path with a null value means the field, key or property was not found,
            // answered with 404.
            if (subResult == null) {
                throw new WebApplicationException(Response.Status.NOT_FOUND);
            }
            if (subResult instanceof BatchResult) {
                return Response.ok(((BatchResult) subResult).tryGetResult(), subResultMediaType).build();
            } else {
                return Response.ok(subResult, subResultMediaType).build();
            }
        }

        String currentPathSegment = fieldPathList.get(0);
        Object currentResult = null;
        MediaType currentMediaType = null;
        HeaderInfo currentHeader = null;
        if (subResult != null) {
            Stopwatch timer = Stopwatch.createStarted();
            if (subResult instanceof AdvancedFieldResult) {
            }
            // Maps, such as a plugin result, are read by key, and the map's own HEADERS entry,
            // when it is a map, supplies this segment's HeaderInfo so LINK handling also works at
            // nested levels.
            if (subResult instanceof Map) {
                Map<?, ?> pluginResult = (Map) subResult;
                currentResult = pluginResult.get(currentPathSegment);
                Object headers = pluginResult.get(AdvancedFieldResult.HEADERS);
                if (headers != null && headers instanceof Map) {
                    Map<?, ?> headerMap = (Map) headers;
                    Object headerInfo = headerMap.get(currentPathSegment);
                    if (headerInfo != null && headerInfo instanceof HeaderInfo) {
                        currentHeader = (HeaderInfo) headerInfo;
                    }
                }
            } else if (subResult instanceof Collection) {
                Collection<?> collection = (Collection) subResult;
                // A collection is copied to a list and indexed by the segment as a number, so "2"
                // picks the third element in iteration order; a non-numeric segment throws
                // NumberFormatException and an out-of-range one IndexOutOfBoundsException.
                currentResult = new ArrayList<>(collection).get(Integer.parseInt(currentPathSegment));
            } else if (subResult instanceof BatchResult) {
                BatchResult<?> batchResult = (BatchResult) subResult;
                // Values are unwrapped before the next step (below), so only a BatchResult held
                // in another one gets here; it is unwrapped, and the segment is spent on it.
                currentResult = batchResult.tryGetResult();
            } else {
                // Any other object is read through commons-beanutils as the bean property named by
                // the segment.
                currentResult = PropertyUtils.getProperty(subResult, currentPathSegment);
            }
            LOG.debug("subResult: {}", timer);
        } else {
            Stopwatch timer = Stopwatch.createStarted();
            // The display's include list holds only this field, and the request's JSON parameters
            // are keyed by the field name so the field's calculator can find them.
            DisplayOptions display = new DisplayOptions();
            display.getInclude().add(currentPathSegment);
            display.getParameters().put(currentPathSegment, fieldParameters);
            Stopwatch detailTimer = Stopwatch.createStarted();
            moleculeList = Lists.transform(moleculeList, molecule -> {
                ChMolecule cached = cacheStructure(molecule);
                return cached == null ? molecule : cached;
            });
            FieldMapperResult details = detail(moleculeList, display, uriInfo, true, true);
            LOG.debug("detail: {}", detailTimer);
            // Value and header for this segment are read from the result for the first and only
            // molecule.
            currentResult = details.getData().get(0).get(currentPathSegment);
            currentHeader = details.getHeaders().get(currentPathSegment);
            LOG.debug("calcResult: {}", timer);
        }
        // Field values come wrapped in a BatchResult: unwrap here, so the next segment looks inside
        // the value rather than being spent on the unwrapping.
        if (currentResult instanceof BatchResult) {
            currentResult = ((BatchResult<?>) currentResult).tryGetResult();
        }

        // A LINK header means the value is a URI string: the walk stops with 303 See Other to it,
        // and any remaining segments are ignored.
        if (currentHeader != null && currentHeader.getType().equals(FieldType.LINK)) {
            return Response.seeOther(new URI((String) currentResult)).build();
        }

        // Strings are sent as text/plain and anything else as JSON; the type travels with the
        // value to the next call and is used only once the path ends.
        if (currentMediaType == null) {
            currentMediaType = MediaType.APPLICATION_JSON_TYPE;
            if (currentResult instanceof String) {
                currentMediaType = MediaType.TEXT_PLAIN_TYPE;
            }
        }
        // Recurses on the remaining segments; for [a, 0], field a is computed, then the next call
        // gets [0] with a's value and indexes into it.
        return field(moleculeList, fieldPathList.subList(1, fieldPathList.size()), fieldParameters, uriInfo, currentResult, currentMediaType);
    }
}
