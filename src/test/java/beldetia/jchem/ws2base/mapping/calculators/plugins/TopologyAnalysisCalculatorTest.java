/*
 * Runs the topology analysis calculator on a naphthylmethylpiperidine and reads its nested ring,
 * atom-bond and path-distance groups, each itself an AdvancedFieldResult. It also checks that a
 * structure with no carbon makes the whole calculation fail.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;

import com.google.gson.JsonParser;

import org.junit.Test;

public class TopologyAnalysisCalculatorTest {

    /**
     * Empty JSON parameters and a null context, so every value comes from the calculator's
     * defaults.
     */
    private static AdvancedFieldResult calculate(String smiles) throws Exception {
        return new TopologyAnalysisCalculator().getProcessor(JsonParser.parseString("{}"), null).process(new ChMolecule(smiles, "smiles"), null);
    }

    @Test
    public void naphthylmethylpiperidine() throws Exception {
        AdvancedFieldResult result = calculate("c1ccc2ccccc2c1CC1CCNCC1");
        AdvancedFieldResult ring = (AdvancedFieldResult) result.get("ring").getResult();
        // Two fused benzene rings plus the piperidine make three rings; the naphthalene is one
        // ring system and the piperidine another.
        assertEquals(3, ring.get("ringCount").getResult());
        assertEquals(2, ring.get("fusedAromaticRingCount").getResult());
        assertEquals(1, ring.get("heteroaliphaticRingCount").getResult());
        assertEquals(2, ring.get("ringSystemCount").getResult());
        AdvancedFieldResult atomBond = (AdvancedFieldResult) result.get("atomBond").getResult();
        assertEquals(10, atomBond.get("aromaticAtomCount").getResult());
        // Only the two single bonds of the CH2 linker count as rotatable.
        assertEquals(2, atomBond.get("rotatableBondCount").getResult());
        // 6 of 16 carbons are sp3
        assertEquals(0.375, (Double) atomBond.get("fsp3").getResult(), 1e-9);
        AdvancedFieldResult pathAndDistance = (AdvancedFieldResult) result.get("pathAndDistance").getResult();
        assertEquals(518, pathAndDistance.get("wienerIndex").getResult());
    }

    @Test
    public void structureWithoutCarbonIsRefused() {
        // Water has no carbon, so the fsp3 step fails and the whole analysis throws rather than
        // leaving that field out.
        Exception e = assertThrows(Exception.class, () -> calculate("O"));
        assertEquals("Fsp3 cannot be calculated for a structure without carbon atoms", e.getMessage());
    }
}
