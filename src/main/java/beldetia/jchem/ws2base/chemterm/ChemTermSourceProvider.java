package beldetia.jchem.ws2base.chemterm;

import beldetia.jep.CTFunctionData;

import java.util.List;

/**
 * Defines a provider for supported ChemTerm functions.
 */
interface ChemTermSourceProvider {

    /**
     * Gets a sorted list of supported functions.
     *
     * @return a sorted list of supported functions
     */
    List<String> getFunctions();

    /**
     * gets help information for the given function.
     *
     * @param function a function name to get parameter list
     *
     * @return an information object or null if the function is not found
     */
    CTFunctionData getInfo(String function);
}
