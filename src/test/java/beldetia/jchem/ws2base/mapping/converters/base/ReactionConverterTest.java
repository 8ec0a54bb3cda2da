/*
 * Runs the reaction converter with the MATCHING auto-mapping style on ethanol oxidising to
 * acetaldehyde, then counts atoms that carry a CDK atom-atom mapping across every reactant and
 * product container.
 */
package beldetia.jchem.ws2base.mapping.converters.base;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.calculator.dto.ReactionConverterParams;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import org.junit.Test;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.manipulator.ReactionManipulator;

public class ReactionConverterTest {

    @Test
    public void matchingStyleMapsOnlyTheUnchangedAtoms() throws Exception {
        // The style is parsed from JSON through the project's Gson setup so its enum name is
        // checked as sent.
        ReactionConverterParams params = WsGsonBuilder.getGson().fromJson("{\"autoMappingStyle\":\"MATCHING\"}", ReactionConverterParams.class);
        ChMolecule result = new ReactionConverter().getProcessor(params).process(new ChMolecule("CCO>>CC=O", "smiles"), null);
        // only the methyl carbon keeps its bonds: mapped once on each side
        int mapped = 0;
        // Walks reactants and products alike, so one mapped atom on each side counts twice.
        for (IAtomContainer part : ReactionManipulator.getAllAtomContainers(result.getMolecule().getReaction())) {
            for (IAtom atom : part.atoms()) {
                mapped += atom.getProperty(CDKConstants.ATOM_ATOM_MAPPING) == null ? 0 : 1;
            }
        }
        // Two means one mapping number, used once per side.
        assertEquals(2, mapped);
    }
}
