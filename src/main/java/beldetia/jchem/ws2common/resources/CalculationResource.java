package beldetia.jchem.ws2common.resources;

import beldetia.jchem.ws2common.dto.StructureCalculationRequest;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Runs one calculator on a structure. The answer is JSON, or text for a text result, or binary
 * data for a binary one. The parameters are JSON.
 */
public interface CalculationResource {

    @GET
    Response calculateGet(@QueryParam("structure") String structure, @QueryParam("inputFormat") String inputFormat,
            @QueryParam("parameters") String parameters, @Context UriInfo uriInfo) throws Exception;

    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    Response calculateFormPost(@FormParam("structure") String structure, @FormParam("inputFormat") String inputFormat,
            @FormParam("parameters") String parameters, @Context UriInfo uriInfo) throws Exception;

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    Response calculateJsonPost(StructureCalculationRequest request, @Context UriInfo uriInfo) throws Exception;

    /**
     * The structure comes as an uploaded file.
     */
    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    Response calculateUpload(@Context HttpServletRequest request, @Context UriInfo uriInfo) throws Exception;
}
