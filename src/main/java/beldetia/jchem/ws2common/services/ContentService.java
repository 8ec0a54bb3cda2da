package beldetia.jchem.ws2common.services;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Images and exports of cached structures, by structure id.
 */
public interface ContentService {

    /**
     * The image of a structure, as linked by the image link generators: for example
     * {@code display/42_200x150_3D_chiral_selected_s28.png}. The "_3D", chiral and "_s{scale}"
     * parts are optional.
     */
    @GET
    @Path("display/{id}_{width: [0-9]+}x{height: [0-9]+}{3d: _3D|}{chiral: _chiral_selected|_chiral_all|}{scale: _s[0-9]+|}.{extension}")
    Response displayImage(@PathParam("id") String id, @PathParam("width") int width, @PathParam("height") int height,
            @PathParam("3d") String is3D, @PathParam("chiral") String chiral, @PathParam("scale") String scale,
            @PathParam("extension") String extension, @Context UriInfo uriInfo);

    /**
     * The image of a structure, sized by the query; a missing type gives PNG.
     */
    @GET
    @Path("display/{id}")
    Response displayImageWithQueryParams(@PathParam("id") String id, @QueryParam("width") int width,
            @QueryParam("height") int height, @QueryParam("type") String type, @Context UriInfo uriInfo);

    /**
     * A structure exported to the format named by the extension, e.g. {@code export/42.sdf}.
     */
    @GET
    @Path("export/{id}.{extension}")
    Response exportStructureSimple(@PathParam("id") String id, @PathParam("extension") String extension,
            @Context UriInfo uriInfo) throws Exception;

    /**
     * A structure exported to the format of the query, as an attachment named contentName when
     * given.
     */
    @GET
    @Path("export/{id}")
    Response exportStructure(@PathParam("id") String id, @QueryParam("format") String format,
            @QueryParam("contentName") String contentName, @Context UriInfo uriInfo) throws Exception;
}
