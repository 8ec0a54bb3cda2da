/*
 * Drives MoleculeCleaner through a one-step converter chain, as the convert service does, with
 * JSON parameters. The tests check the requested 2D or 3D dimension, the mrv output format, and
 * that atoms listed as fixed keep their exact input coordinates while the rest are laid out anew.
 */
package beldetia.jchem.ws2base.mapping.converters.base;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.converters.AbstractMolConverterChain;
import beldetia.jchem.ws2base.mapping.converters.MolConverter;
import beldetia.struc.Molecule;

import javax.vecmath.Point2d;

import org.junit.Test;

public class MoleculeCleanerTest {

    /**
     * A chain of one clean step with the given JSON parameters, as the convert service builds it.
     */
    private static ChMolecule clean(String paramsJson, ChMolecule input) throws Exception {
        // The definition argument is ignored; every step is the cleaner.
        AbstractMolConverterChain chain = new AbstractMolConverterChain() {
            @Override
            protected MolConverter<?> getConverter(String converterDefinition) {
                return new MoleculeCleaner();
            }
        };
        // Parameters arrive as JSON text, so this also covers their parsing into the cleaner's
        // parameter type.
        chain.addConverter("clean", paramsJson);
        return chain.convert(input);
    }

    @Test
    public void cleanGivesCoordinates() throws Exception {
        ChMolecule result = clean("{\"dim\":2}", new ChMolecule("CC(=O)O", "smiles"));
        assertEquals(2, result.getMolecule().getDim());
        // Cleaned output is reported in mrv format whatever the input format.
        assertEquals("mrv", result.getStructureFormat());
    }

    @Test
    public void clean3DBuildsAModel() throws Exception {
        assertEquals(3, clean("{\"dim\":3}", new ChMolecule("CCO", "smiles")).getMolecule().getDim());
    }

    @Test
    public void fixedAtomsKeepTheirPlace() throws Exception {
        // propanol whose oxygen lies far away from the chain
        String molfile = "\n  test\n\n  4  3  0  0  0  0  0  0  0  0999 V2000\n"
                + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "    1.5000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "    2.2500    1.3000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "   50.0000   50.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\n  3  4  1  0  0  0  0\nM  END\n";
        // Fixed indices are zero-based: atoms 0 and 1 are the first two carbons of the molfile.
        Molecule result = clean("{\"dim\":2,\"fixed\":[0,1]}", new ChMolecule(molfile, "mol")).getMolecule();
        // Exact equality: a fixed atom must not move at all, not merely stay nearby.
        assertEquals(new Point2d(0, 0), result.getAtom(0).getIAtom().getPoint2d());
        assertEquals(new Point2d(1.5, 0), result.getAtom(1).getIAtom().getPoint2d());
        // The oxygen starts about 70 units away and must end up roughly one bond length, 1.5
        // within 0.1, from its carbon.
        assertEquals(1.5, result.getAtom(2).getIAtom().getPoint2d().distance(result.getAtom(3).getIAtom().getPoint2d()), 0.1);
    }
}
