package beldetia.jchem.ws2common.standardizer;

import beldetia.jchem.ws2common.dto.Standardizer;

/**
 * Stored standardizer definitions, by name.
 */
public interface StandardizerStore {

    /**
     * The standardizer stored under the name.
     */
    Standardizer load(String name);
}
