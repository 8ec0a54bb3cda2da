package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.util.license.LicenseState;

import java.util.Set;

/**
 * Optional interface used by licensed objects, see {@link LicenseState}. 
 */
public interface LicensableCalculator {
	/**
	 * Returns the license types this object requires; see LicenseState.
	 */
	Set<LicenseState.LicenseType> getLicenses();
}
