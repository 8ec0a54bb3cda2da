package beldetia.jchem.ws2base.chemterm;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Service to provide ChemTerm expressions for Structure Search WS.
 */
public interface ChemTermService {

    /**
     * Provides a list of supported ChemTerm function and variable names.
     *
     * @param prefix optional filter parameter, when defined only functions are returned that starts with this prefix
     *
     * @return a list of supported functions and variables
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    List<String> getChemTermFunction(@QueryParam("prefix") String prefix);

    /**
     * Provides help information for a ChemTerm function or variable.
     *
     * @param function a function or variable name
     *
     * @return help information for the given function, an empty string if the function is not found
     */
    @GET
    @Path("/{function}")
    @Produces(MediaType.APPLICATION_JSON)
    String getChemTermFunctionParameter(@PathParam("function") String function);
}
