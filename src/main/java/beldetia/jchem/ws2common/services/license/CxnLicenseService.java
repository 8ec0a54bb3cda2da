package beldetia.jchem.ws2common.services.license;

import beldetia.jchem.ws2common.dto.LicenseInfo;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The licenses the server has.
 */
@Path("/util/license")
public interface CxnLicenseService {

    /**
     * Each available license, by product name.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    Map<String, LicenseInfo> availableLicenses();
}
