/*
 * Reports each license that LicenseProvider makes available as a map from the license's Software
 * field to a LicenseInfo with its expiration date and a state string. availableLicenses walks the
 * provider's licenses in order and converts each one through extractLicenseInfo.
 */
package beldetia.jchem.ws2base.util.license;

import beldetia.jchem.ws2common.dto.LicenseInfo;
import beldetia.jchem.ws2common.services.license.CxnLicenseService;
import beldetia.license.License;
import beldetia.license.LicenseProvider;

import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CxnLicenseResource implements CxnLicenseService {

	private static final Logger LOG = LoggerFactory.getLogger(CxnLicenseResource.class);

	/**
	 * Maps the validation state to a fixed string, so an about-to-expire license still reads as
	 * valid with a suffix.
	 */
	private LicenseInfo extractLicenseInfo(License license) {
		String licenseState = null;
		switch (license.getValidationState()) {
			case VALID:
				licenseState = "valid";
				break;
			case ABOUT_TO_EXPIRE:
				licenseState = "valid:aboutToExpire";
				break;
			case EXPIRED:
				licenseState = "expired";
				break;
			case INVALID:
				licenseState = "invalid";
				break;
			default:
				// Any other enum value keeps its own name after the prefix, e.g. "unknown:"
				// followed by the state.
				licenseState = "unknown:" + license.getValidationState();
				break;
		}
		LicenseInfo licenseInfo = new LicenseInfo();
		licenseInfo.setExpirationDate(license.getExpirationDate());
		licenseInfo.setState(licenseState);
		return licenseInfo;
	}

	@Override
	public Map<String, LicenseInfo> availableLicenses() {
		// A linked map keeps provider order. If two licenses share a Software value, the later
		// one's info replaces the earlier one's, at the earlier key's position.
		Map<String, LicenseInfo> result = Maps.newLinkedHashMap();
		for (License license : LicenseProvider.getAvailableLicenses()) {
			result.put(license.getFieldValue("Software"), extractLicenseInfo(license));
		}
		return result;
	}

}
