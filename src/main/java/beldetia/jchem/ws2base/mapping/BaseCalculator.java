/*
 * Lists the base calculator types and, for each one, the set of licenses, any one of which enables
 * it when AbstractFieldCalculatorFactory checks it. Every constant accepts the WEBSERVICES, PLEXUS
 * and PLEXUS_SUITE license types. The constants given MARVINJS also accept that one.
 */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.util.license.LicenseState;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Base calculator types with the licenses, any one of which enables them.
 */
public enum BaseCalculator implements LicensableCalculator {
    search,
    molExport(LicenseState.LicenseType.MARVINJS),
    reactionExport(LicenseState.LicenseType.MARVINJS),
    binMolExport(LicenseState.LicenseType.MARVINJS),
    base64MolExport(LicenseState.LicenseType.MARVINJS),
    stringMolExport(LicenseState.LicenseType.MARVINJS),
    stringReactionExport(LicenseState.LicenseType.MARVINJS),
    chemicalTerms,
    names,
    imageLink,
    jsonImage,
    pKa,
    isoelectricPoint,
    logP,
    logD,
    elementalAnalysis(LicenseState.LicenseType.MARVINJS),
    topologyAnalysis,
    polarSurfaceArea,
    charge,
    majorMicrospecies,
    polarizability,
    hbda,
    tautomerization,
    stereoisomer,
    geometry,
    cipStereoInfo(LicenseState.LicenseType.MARVINJS),
    structure,
    structureChecker,
    solubility,
    alignment,
    conformer,
    hlb,
    complianceChecker,
    binaryDescriptor;

    /**
     * The field initializer runs before this body, so the set exists even though it is declared
     * below. Because it is a HashSet, repeated types collapse to one entry.
     */
    BaseCalculator(LicenseState.LicenseType... licenses){
        this.licenses.add(LicenseState.LicenseType.WEBSERVICES);
        this.licenses.add(LicenseState.LicenseType.PLEXUS);
        this.licenses.addAll(LicenseState.LicenseType.PLEXUS_SUITE);
        for(LicenseState.LicenseType license : licenses){
            this.licenses.add(license);
        }
    }

    private Set<LicenseState.LicenseType> licenses = Sets.newHashSet();

    @Override
    public Set<LicenseState.LicenseType> getLicenses() {
        // Returns the constant's own set, not a copy, so a change made through it is seen by every
        // caller.
        return licenses;
    }
}
