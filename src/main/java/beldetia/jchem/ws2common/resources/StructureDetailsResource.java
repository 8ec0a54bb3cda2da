package beldetia.jchem.ws2common.resources;

import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;

import com.google.gson.JsonElement;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The details of one structure: all fields of the detail view, or one field by its path (for
 * example {@code logp/logpvalue}).
 */
public interface StructureDetailsResource {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    BatchResultSet simpleDetail(@Context UriInfo uriInfo) throws Exception;

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    BatchResultSet detail(DisplayOptions display, @Context UriInfo uriInfo) throws Exception;

    @GET
    @Path("{fieldPath: .+}")
    Response simpleField(@PathParam("fieldPath") String fieldPath, @Context UriInfo uriInfo) throws Exception;

    /**
     * Like {@link #simpleField}, with the parameters of the field's calculator in the body.
     */
    @POST
    @Path("{fieldPath: .+}")
    @Consumes(MediaType.APPLICATION_JSON)
    Response field(@PathParam("fieldPath") String fieldPath, JsonElement fieldParameters, @Context UriInfo uriInfo) throws Exception;
}
