/*
 * Drives MoleculeHydrogenizer through a one-step converter chain with JSON parameters that choose
 * the method and, optionally, the atoms to act on. The tests check the atom count after adding
 * hydrogens and after removing them from one selected atom.
 */
package beldetia.jchem.ws2base.mapping.converters.base;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.converters.AbstractMolConverterChain;
import beldetia.jchem.ws2base.mapping.converters.MolConverter;

import org.junit.Test;

public class MoleculeHydrogenizerTest {

    private static ChMolecule hydrogenize(String paramsJson, String smiles) throws Exception {
        AbstractMolConverterChain chain = new AbstractMolConverterChain() {
            @Override
            protected MolConverter<?> getConverter(String converterDefinition) {
                return new MoleculeHydrogenizer();
            }
        };
        chain.addConverter("hydrogenizer", paramsJson);
        return chain.convert(new ChMolecule(smiles, "smiles"));
    }

    @Test
    public void hydrogensBecomeAtoms() throws Exception {
        // ethanol: 3 heavy atoms and 6 hydrogens
        assertEquals(9, hydrogenize("{\"method\":\"HYDROGENIZE\"}", "CCO").getMolecule().getAtomCount());
    }

    @Test
    public void onlyTheChosenAtomLosesItsHydrogens() throws Exception {
        // Atom indices are zero-based in SMILES order: atom 0 is the hydroxyl hydrogen and atom 1
        // the oxygen, so selecting 1 removes only atom 0, and six atoms become five.
        ChMolecule result = hydrogenize("{\"method\":\"DEHYDROGENIZE\",\"atoms\":[1]}", "[H]OC([H])([H])[H]");
        // the hydrogens of the carbon stay atoms, the hydroxyl hydrogen is gone
        assertEquals(5, result.getMolecule().getAtomCount());
        // The exported SMILES confirms which hydrogen was removed, not just how many.
        assertEquals("OC([H])([H])[H]", result.exportToFormat("smiles"));
    }
}
