/*
 * Checks the keys DefaultCacheKeyFunction builds for molecules that carry no plain source text of
 * their own.
 */
package beldetia.jchem.ws2base.mapping;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.dto.ChProcessResultItem;
import beldetia.jchem.ws2base.mapping.converters.base.ReactionConverter;

import org.junit.Test;

public class DefaultCacheKeyFunctionTest {

    @Test
    public void convertedMoleculesOfTwoStructuresGetTwoKeys() {
        // Two different reactions, each turned into a reaction molecule by ReactionConverter
        // before keying.
        ChMolecule first = ReactionConverter.convertToReaction(new ChMolecule("CCO>>CC=O", "smiles"));
        ChMolecule second = ReactionConverter.convertToReaction(new ChMolecule("CCN>>CC=N", "smiles"));
        String firstKey = new DefaultCacheKeyFunction().generateCacheKey(first);
        assertNotNull(firstKey);
        // A shared key would make the cache answer one reaction with the other's results.
        assertNotEquals(firstKey, new DefaultCacheKeyFunction().generateCacheKey(second));
    }

    @Test
    public void rowWithoutSourceIsNotKeyedByItsFormatAlone() {
        // The hit is empty, so apart from the format there is nothing to key on.
        ChMolecule row = new ChMolecule(new ChProcessResultItem());
        row.setStructureFormat("mol");
        // A key from the format alone would be shared by every such row, so none is given.
        assertNull(new DefaultCacheKeyFunction().generateCacheKey(row));
    }
}
