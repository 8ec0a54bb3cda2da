/*
 * Works out which licenses are granted by asking LicenseHandler about seven license names and
 * collecting the matches into an EnumSet of LicenseType. Each query rebuilds the set from scratch.
 * currentState only remembers the last result, so a change can be logged. isLicensed adds a
 * hierarchy on top, where a broader license also grants narrower checks. afterPropertiesSet runs
 * one query when Spring initializes the bean, so the starting state is logged.
 */
package beldetia.jchem.ws2base.util.license;

import beldetia.license.LicenseHandler;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component
public class LicenseState implements InitializingBean {

	public enum LicenseType {
		MARVINJS, PLEXUS, WEBSERVICES, PLEXUS_CONNECT, PLEXUS_ANALYSIS, PLEXUS_DESIGN, PLEXUS_REGISTRATION;

		public static EnumSet<LicenseType> PLEXUS_SUITE = EnumSet.of(PLEXUS_CONNECT, PLEXUS_ANALYSIS,
				PLEXUS_DESIGN, PLEXUS_REGISTRATION);
	}

	private static final Logger LOG = LoggerFactory.getLogger(LicenseState.class);

	public static final String MARVINJS_LICENSE = "Marvin for JavaScript";

	private static final String WEB_SERVICES_LICENSE = "Web Services Server";

	private static final String PLEXUS_DISCOVERY_LICENSE = "Plexus";

	private static final String PLEXUS_CONNECT_LICENSE = "Plexus Connect";

	private static final String PLEXUS_ANALYSIS_LICENSE = "Plexus Analysis";

	private static final String PLEXUS_DESIGN_LICENSE = "Plexus Design";

	private static final String PLEXUS_REGISTRATION_LICENSE = "Plexus Registration";

	/**
	 * Last set computed by getAvailableLicenses. It is null until the first query, so that first
	 * query always logs.
	 */
	private EnumSet<LicenseType> currentState = null;

	/**
	 * MARVINJS is the loosest check: any one of the seven license types satisfies it.
	 */
	public boolean isLicensed() {
		return isLicensed(LicenseType.MARVINJS);
	}

	/**
	 * A set holding only PLEXUS_DESIGN yields true for MARVINJS, WEBSERVICES, PLEXUS and
	 * PLEXUS_DESIGN, but false for PLEXUS_CONNECT.
	 */
	public boolean isLicensed(LicenseType licenseType) {
		EnumSet<LicenseType> licenses = getLicenses();
		switch (licenseType) {
			case MARVINJS:
				return hasAnyOf(licenses, LicenseType.MARVINJS, LicenseType.WEBSERVICES, LicenseType.PLEXUS,
						LicenseType.PLEXUS_CONNECT, LicenseType.PLEXUS_ANALYSIS, LicenseType.PLEXUS_DESIGN,
						LicenseType.PLEXUS_REGISTRATION);
			case WEBSERVICES:
				return hasAnyOf(licenses, LicenseType.WEBSERVICES, LicenseType.PLEXUS,
						LicenseType.PLEXUS_CONNECT, LicenseType.PLEXUS_ANALYSIS, LicenseType.PLEXUS_DESIGN,
						LicenseType.PLEXUS_REGISTRATION);
			case PLEXUS:
				return hasAnyOf(licenses, LicenseType.PLEXUS, LicenseType.PLEXUS_CONNECT,
						LicenseType.PLEXUS_ANALYSIS, LicenseType.PLEXUS_DESIGN,
						LicenseType.PLEXUS_REGISTRATION);
			// The four suite types are not granted by any other type and need their own exact
			// license.
			default:
				return licenses.contains(licenseType);
		}
	}

	private static boolean hasAnyOf(EnumSet<LicenseType> licenses, LicenseType... licenseTypes) {
		for (LicenseType licenseType : licenseTypes) {
			if (licenses.contains(licenseType))
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return licenseInfo(getLicenses());
	}

	private static String licenseInfo(EnumSet<LicenseType> licenses) {
		// An empty set prints as NO LICENSE instead of an empty bracket list.
		return "LicenseState [" + (licenses.isEmpty() ? "NO LICENSE" : licenses) + "]";
	}

	/**
	 * Each call queries LicenseHandler again, so a license change is seen on the next check.
	 */
	public EnumSet<LicenseType> getLicenses() {
		return getAvailableLicenses();
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		LicenseState.this.getAvailableLicenses();
	}

	private static void refreshLicenseState(EnumSet<LicenseType> licenses) {
		refreshLicenseState(licenses, WEB_SERVICES_LICENSE, LicenseType.WEBSERVICES);
		refreshLicenseState(licenses, MARVINJS_LICENSE, LicenseType.MARVINJS);
		refreshLicenseState(licenses, PLEXUS_DISCOVERY_LICENSE, LicenseType.PLEXUS);
		refreshLicenseState(licenses, PLEXUS_CONNECT_LICENSE, LicenseType.PLEXUS_CONNECT);
		refreshLicenseState(licenses, PLEXUS_ANALYSIS_LICENSE, LicenseType.PLEXUS_ANALYSIS);
		refreshLicenseState(licenses, PLEXUS_DESIGN_LICENSE, LicenseType.PLEXUS_DESIGN);
		refreshLicenseState(licenses, PLEXUS_REGISTRATION_LICENSE, LicenseType.PLEXUS_REGISTRATION);
	}

	/**
	 * Adds the type when the named license is granted and removes it otherwise. The set passed in
	 * starts empty, so only the add has any effect there.
	 */
	private static void refreshLicenseState(EnumSet<LicenseType> licenses, String cxnLicenseType,
			LicenseType licenseType) {
		if (LicenseHandler.getInstance().isLicensed(cxnLicenseType)) {
			licenses.add(licenseType);
		} else {
			licenses.remove(licenseType);
		}
	}

	private EnumSet<LicenseType> getAvailableLicenses() {
		EnumSet<LicenseType> licenses = EnumSet.noneOf(LicenseType.class);
		refreshLicenseState(licenses);

		// Compares the new set with the last one. The new set replaces the old one and is logged
		// only when they differ.
		if (!licenses.equals(currentState)) {
			this.currentState = licenses;
			LOG.info("License state changed: {}", licenseInfo(currentState));
		}
		return licenses;
	}

}
