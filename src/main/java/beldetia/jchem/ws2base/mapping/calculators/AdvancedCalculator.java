/*
 * Declares the contract for a molecule calculator: check and set a molecule, run it, then read its
 * result, warning and error messages.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public interface AdvancedCalculator {

    void checkMolecule(Molecule m) throws Exception;

    void setMolecule(Molecule m) throws Exception;

    Molecule getMolecule();

    void run() throws PluginException;

    String getResultMessage();

    String getWarningMessage();

    String getErrorMessage();
}
