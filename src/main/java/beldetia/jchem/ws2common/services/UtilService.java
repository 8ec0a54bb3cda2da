package beldetia.jchem.ws2common.services;

import beldetia.jchem.ws2common.dto.ChemicalTermsValidatorRequest;
import beldetia.jchem.ws2common.dto.ChemicalTermsValidatorResult;
import beldetia.jchem.ws2common.dto.FormatResponse;
import beldetia.jchem.ws2common.dto.StructureCalculationRequest;
import beldetia.jchem.ws2common.resources.CalculationResource;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * Utility endpoints that work on structures sent in the request.
 */
@Path("/util")
public interface UtilService {

    /**
     * Lists the names of the views that {@code detail} can calculate.
     */
    @GET
    @Path("listViewIds")
    @Produces(MediaType.APPLICATION_JSON)
    List<String> listViewIds() throws Exception;

    /**
     * Streams a small JSON array, to test streamed responses.
     */
    @GET
    @Path("test")
    @Produces(MediaType.APPLICATION_JSON)
    StreamingOutput test() throws Exception;

    /**
     * Streams the remaining milliseconds as a JSON array, one number a second, until the time is
     * up.
     */
    @GET
    @Path("delay/{millis: [0-9]+}")
    @Produces(MediaType.APPLICATION_JSON)
    StreamingOutput delay(@PathParam("millis") long millis) throws Exception;

    /**
     * Runs the converter of the path on the structure of the request and returns the converted
     * structure as text.
     */
    @POST
    @Path("convert/{converter}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.TEXT_PLAIN)
    String convert(StructureCalculationRequest request, @PathParam("converter") String converterDefinition) throws Exception;

    /**
     * The calculator of the path, as a sub-resource.
     */
    @Path("calculate/{calculator}")
    CalculationResource calculate(@PathParam("calculator") String calculatorDefinition);

    /**
     * Answers an empty result for a valid chemical terms expression and an error for an invalid
     * one.
     */
    @POST
    @Path("validateChemTerm")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    ChemicalTermsValidatorResult validateChemTerm(ChemicalTermsValidatorRequest request) throws Exception;

    /**
     * Tells the format, the properties and the text boxes of the first structure of the posted
     * file.
     */
    @POST
    @Path("analyze")
    @Produces(MediaType.APPLICATION_JSON)
    FormatResponse analyze(InputStream moleculeStream) throws Exception;

    /**
     * Returns a response cached by an earlier export, for two minutes after its last access.
     */
    @GET
    @Path("exportFromResource/{resourceId}")
    Response exportFromResource(@PathParam("resourceId") String resourceId) throws Exception;
}
