/*
 * Spring-registered REST service for molecule utilities under the util path, where a negative
 * lookahead keeps util/markush out of this mapping. It implements four service interfaces and
 * hands content and detail requests to inner anonymous services that share one molecule provider.
 * That provider takes the global cache and optional link generator from the injected fields and
 * refuses row-id lookup. Calculation requests get a new CalculationResourceImpl per calculator
 * definition, conversions run a converter chain and return MRV, and analysis reads a structure
 * stream and reports its format, properties and text boxes. It also offers streaming test and
 * delay endpoints and Chemical Terms validation.
 */
package beldetia.jchem.ws2base.restservices.v0;

import beldetia.formats.MolImporter;
import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.content.structure.StructureLinkGeneratorProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.converters.AbstractMolConverterChain;
import beldetia.jchem.ws2base.mapping.converters.MolConverterChainFactory;
import beldetia.jchem.ws2base.restservices.AbstractContentService;
import beldetia.jchem.ws2base.restservices.AbstractDetailService;
import beldetia.jchem.ws2base.restservices.AbstractMoleculeProvider;
import beldetia.jchem.ws2base.structurechecker.StructureCheckerUtils;
import beldetia.jchem.ws2base.util.ChemicalTermsUtils;
import beldetia.jchem.ws2base.util.MoleculeExt;
import beldetia.jchem.ws2base.util.StaticDownloadCache;
import beldetia.jchem.ws2base.util.pool.PooledInstance;
import beldetia.jchem.ws2common.dto.ChemicalTermsValidatorRequest;
import beldetia.jchem.ws2common.dto.ChemicalTermsValidatorResult;
import beldetia.jchem.ws2common.dto.DetailRequest;
import beldetia.jchem.ws2common.dto.FormatResponse;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.dto.StructureCalculationRequest;
import beldetia.jchem.ws2common.mapping.dto.FieldMapperResult;
import beldetia.jchem.ws2common.resources.CalculationResource;
import beldetia.jchem.ws2common.resources.StructureDetailsResource;
import beldetia.jchem.ws2common.services.ContentService;
import beldetia.jchem.ws2common.services.DetailService;
import beldetia.jchem.ws2common.services.StructureCheckerService;
import beldetia.jchem.ws2common.services.UtilService;
import beldetia.jchem.ws2common.structurechecker.dto.CheckerDto;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;
import beldetia.jep.ChemJEP;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import com.beldetia.connect.common.jersey.GsonStreamingOutput;
import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("UtilService2")
@Path("/{util: util(?!/markush)}")
public class UtilServiceImpl implements UtilService, StructureCheckerService, ContentService, DetailService {
    private static final Logger LOG = LoggerFactory.getLogger(UtilServiceImpl.class);

    /**
     * Shared with the detail service and with every calculation resource created here.
     */
    @Autowired
    protected FieldMapper fieldMapper;
    @Autowired
    private MolConverterChainFactory molConverterFactory;
    @Autowired
    private GlobalCache globalCache;
    /**
     * Optional bean: when absent the field stays null and the provider hands null on as its link
     * generator factory.
     */
    @Autowired(required = false)
    private StructureLinkGeneratorProvider contentLinkGeneratorFactory;

    @Override
    public List<String> listViewIds() throws Exception {
        return fieldMapper.listViews();
    }

    @Override
    public StreamingOutput test() throws Exception {

        // Streams a JSON array of 30 objects, each {"name":"value<i>"}; one map is reused and
        // overwritten, and each state is serialized before the next put.
        return new GsonStreamingOutput(WsGsonBuilder.getGson()) {

            @Override
            protected void writeJson(final Gson gson, final JsonWriter jsonWriter, final Writer writer) throws IOException, WebApplicationException {
                Map<String, Object> object = Maps.newLinkedHashMap();
                jsonWriter.beginArray();
                for (int i = 0; i < 30; ++i) {
                    if (i % 10000 == 0) {
                        UtilServiceImpl.LOG.info("{}", i);
                    }
                    object.put("name", "value" + i);
                    gson.toJson(object, Map.class, jsonWriter);
                }
                jsonWriter.endArray();
            }
        };
    }

    /**
     * Base for responses that push objects to a parent frame: each object written through the
     * JsonpWriter becomes a script tag calling parent.callback with the object as JSON.
     */
    public static abstract class JsonpStreamingOutput extends GsonStreamingOutput {
        public JsonpStreamingOutput() {
            super(WsGsonBuilder.getGson());
        }

        @Override
        protected final void writeJson(Gson gson, JsonWriter jsonWriter, Writer writer) throws IOException, WebApplicationException {
            writeJsonp(object -> {
                writer.write("<script>parent.callback(");
                gson.toJson(object, object.getClass(), jsonWriter);
                writer.write(");</script>\n");
                // Flushed after every object so the client receives each callback while later
                // objects are still being produced.
                writer.flush();
            });
        }

        protected abstract void writeJsonp(JsonpWriter jsonpWriter) throws IOException, WebApplicationException;

    }

    /**
     * Callback handed to writeJsonp; each call emits one script tag.
     */
    public interface JsonpWriter {
        void writeObject(Object object) throws IOException, WebApplicationException;
    }

    @Override
    public StreamingOutput delay(final long millis) throws Exception {
        return new GsonStreamingOutput(WsGsonBuilder.getGson()) {
            @Override
            protected void writeJson(final Gson gson, final JsonWriter jsonWriter, final Writer writer) throws IOException, WebApplicationException {
                try {
                    jsonWriter.flush();
                    final long interval = 1000L;
                    jsonWriter.beginArray();
                    // For millis 2500 the array is [2500,1500,500] with sleeps of 1000, 1000 and
                    // 500 ms; zero or negative millis gives an empty array at once.
                    for (long sleep = millis;sleep > 0; sleep -= interval) {
                        jsonWriter.value(sleep);
                        // Each value is flushed before sleeping so the client sees progress as it
                        // happens.
                        jsonWriter.flush();
                        if (sleep < interval) {
                            Thread.sleep(sleep);
                        } else {
                            Thread.sleep(interval);
                        }
                    }
                    jsonWriter.endArray();
                } catch (Exception e) {
                    // Any failure, including an interrupted sleep or a write error, leaves as an
                    // unchecked IllegalStateException.
                    throw ExceptionHandler.asIllegalState(e);
                }
            }
        };
    }

    /**
     * One provider shared by the content service, the detail service, convert and every
     * calculation resource made here; row-id lookup always throws IllegalStateException.
     */
    protected AbstractMoleculeProvider molProvider = new AbstractMoleculeProvider() {

        @Override
        public ChMolecule getMoleculeByRowId(Comparable<?> rowId) throws Exception {
            throw new IllegalStateException("Row id resolution not supported by this service");
        }

        @Override
        public GlobalCache getGlobalCache() {
            // Read at call time, so the values injected by Spring are seen even though this
            // provider is created during construction, before injection.
            return UtilServiceImpl.this.globalCache;
        }

        @Override
        public StructureLinkGeneratorProvider getContentLinkGeneratorFactory() {
            return UtilServiceImpl.this.contentLinkGeneratorFactory;
        }
    };

    /**
     * Content service built on the shared provider; the image and export endpoints below delegate
     * to it.
     */
    private ContentService contentService = new AbstractContentService() {
        @Override
        protected AbstractMoleculeProvider getMolProvider() {
            return UtilServiceImpl.this.molProvider;
        }
    };
    @Override
    public Response displayImage(String id, int width, int height, String is3D, String chiral, String scale, String extension, UriInfo uriInfo) {
        return contentService.displayImage(id, width, height, is3D, chiral, scale, extension, uriInfo);
    }

    @Override
    public Response displayImageWithQueryParams(String id, int width, int height, String type, UriInfo uriInfo) {
        return contentService.displayImageWithQueryParams(id, width, height, type, uriInfo);
    }

    @Override
    public Response exportStructureSimple(String id, String extension, UriInfo uriInfo) throws Exception {
        return contentService.exportStructureSimple(id, extension, uriInfo);
    }

    @Override
    public Response exportStructure(String id, String format, String contentName, UriInfo uriInfo) throws Exception {
        return contentService.exportStructure(id, format, contentName, uriInfo);
    }

    @Override
    public String convert(StructureCalculationRequest request, String converterDefinition) throws Exception {
        if (request == null) {
            throw new Exception("No request data");
        }

        AbstractMolConverterChain converter = molConverterFactory.newConverterChain();
        converter.addConverter(converterDefinition, request.getParameters());
        ChMolecule mol = molProvider.getMolecule(new ChMolecule(request.getStructure(), request.getInputFormat()));
        ChMolecule converted = converter.convert(mol);
        return converted.exportToFormat("mrv");
    }

    @Override
    public CalculationResource calculate(String calculatorDefinition) {
        // A new resource per call, while calculators are still shared through that class's static
        // cache.
        return new CalculationResourceImpl(calculatorDefinition, fieldMapper, molProvider);
    }

    /**
     * Detail service backed by the shared provider and this bean's field mapper, with no
     * additional headers.
     */
    private DetailService detailService = new AbstractDetailService() {
        @Override
        protected AbstractMoleculeProvider getMolProvider() {
            return UtilServiceImpl.this.molProvider;
        }

        @Override
        protected FieldMapper getFieldMapper() {
            return UtilServiceImpl.this.fieldMapper;
        }

        @Override
        protected Map<String, HeaderInfo> getAdditionalHeaders() throws Exception {
            return null;
        }
    };

    @Override
    public List<HeaderInfo> listHeaderInfos(String viewId) throws Exception {
        return detailService.listHeaderInfos(viewId);
    }

    @Override
    public StructureDetailsResource getStructureDetails(String id) throws Exception {
        return detailService.getStructureDetails(id);
    }

    @Override
    public FieldMapperResult detail(DetailRequest request, UriInfo uriInfo) throws Exception {
        return detailService.detail(request, uriInfo);
    }

    @Override
    public ChemicalTermsValidatorResult validateChemTerm(ChemicalTermsValidatorRequest request) throws Exception {
        ChemicalTermsValidatorResult result = new ChemicalTermsValidatorResult();

        // For validation purposes we simply throw exception if expression is not valid
        try (PooledInstance<ChemJEP> chemJep = ChemicalTermsUtils.borrow(request.getChemicalTerms())) {
            // Reached only when borrowing for the expression succeeded; the try-with-resources
            // closes the borrowed instance before the empty result goes out.
            return result;
        }
    }

    @Override
    public List<CheckerDto> listStructureCheckers() throws Exception {
        return StructureCheckerUtils.getCheckerDtos();
    }

    @Override
    public FormatResponse analyze(InputStream moleculeStream) throws Exception {
        Molecule mol;
        // Only the first molecule of the stream is read, and the importer is closed before the
        // response is built.
        try (MolImporter importer = new MolImporter(moleculeStream)) {
            mol = importer.read();
        }
        FormatResponse response = new FormatResponse();
        response.setType(mol.getInputFormat());
        MPropertyContainer props = mol.properties();
        // A LinkedHashMap keeps the container's key order, and properties with null values are
        // left out.
        Map<String, String> propsMap = Maps.newLinkedHashMap();
        for (String key : props.getKeys()) {
            Object value = props.get(key).getPropValue();
            if (value != null) {
                propsMap.put(key, value.toString());
            }
        }
        // Empty properties or texts leave those response fields unset rather than set to empty
        // collections.
        if (!propsMap.isEmpty()) {
            response.setProperties(propsMap);
        }

        List<String> texts = MoleculeExt.getTexts(mol);
        if (!texts.isEmpty()) {
            response.setTextBoxes(texts);
        }
        return response;
    }

    @Override
    public Response exportFromResource(String resourceId) throws Exception {
        // The response is built by the static download cache for the given resource id.
        return StaticDownloadCache.getContent(resourceId);
    }
}
