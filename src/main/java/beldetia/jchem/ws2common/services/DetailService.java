package beldetia.jchem.ws2common.services;

import beldetia.jchem.ws2common.dto.DetailRequest;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.mapping.dto.FieldMapperResult;
import beldetia.jchem.ws2common.resources.StructureDetailsResource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

/**
 * The detail fields of structures.
 */
public interface DetailService {

    /**
     * The headers of the fields of a view.
     */
    @GET
    @Path("listHeaderInfos/{viewId}")
    @Produces(MediaType.APPLICATION_JSON)
    List<HeaderInfo> listHeaderInfos(@PathParam("viewId") String viewId) throws Exception;

    /**
     * The details of a cached structure, as a sub-resource.
     */
    @Path("detail/{id}")
    StructureDetailsResource getStructureDetails(@PathParam("id") String id) throws Exception;

    /**
     * The detail fields of a cached structure (by id) or of the structures of the request.
     */
    @POST
    @Path("detail")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    FieldMapperResult detail(DetailRequest request, @Context UriInfo uriInfo) throws Exception;
}
