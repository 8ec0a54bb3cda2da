/*
 * Declares the shared cache that molecule-handling code uses to store molecules under string keys,
 * look them up singly or for a whole list of search results, and reach a cached image calculator.
 */
package beldetia.jchem.ws2base;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.dto.ChProcessResultItem;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.MoleculeImage;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

import java.util.List;

public interface GlobalCache {
    String cacheMolecule(ChMolecule m);

    ParameterizedFieldCalculator<MoleculeImage, ChMolecule, ImageParameters> getBinaryImageCalculator();

    ChMolecule getMoleculeIfPresent(String key);

    List<ChMolecule> getMoleculesIfPresent(List<? extends ChProcessResultItem> searchResults);
}
