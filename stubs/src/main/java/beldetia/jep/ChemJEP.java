/* Stand-in for the chemistry toolkit's compiled chemical terms expression (see README, "Stand-ins"). */
package beldetia.jep;

import beldetia.jep.context.MolContext;
import beldetia.nfunk.jep.ParseException;

import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * A compiled expression (see {@link Evaluator#compile}); it may be evaluated on many molecules.
 */
public class ChemJEP {

    /**
     * A node of the expression tree.
     */
    interface Node {
        Object eval(IAtomContainer mol) throws ParseException;
    }

    private final Node root;

    ChemJEP(Node root) {
        this.root = root;
    }

    /**
     * Evaluates the expression on the context's molecule: a Double, Integer, String or Boolean.
     * An argument or operand of the wrong type throws ParseException.
     */
    public Object evaluate(MolContext context) throws ParseException {
        return root.eval(context.getMolecule().getContainer());
    }
}
