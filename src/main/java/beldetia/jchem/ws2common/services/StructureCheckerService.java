/*
 * Declares one JAX-RS endpoint that lists the structure checkers as JSON.
 */
package beldetia.jchem.ws2common.services;

import beldetia.jchem.ws2common.structurechecker.dto.CheckerDto;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The available structure checkers.
 */
public interface StructureCheckerService {

    /**
     * A GET with no parameters; each returned CheckerDto describes one checker together with its
     * fixers.
     */
    @GET
    @Path("listStructureCheckers")
    @Produces(MediaType.APPLICATION_JSON)
    List<CheckerDto> listStructureCheckers() throws Exception;
}
