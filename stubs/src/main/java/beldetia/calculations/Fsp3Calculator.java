/* Stand-in for the chemistry toolkit's Fsp3 calculator (see README, "Stand-ins"). */
package beldetia.calculations;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

import beldetia.calculator.CalculatorInputValidator;
import beldetia.struc.Molecule;

/**
 * Fraction of the carbon atoms that are sp3: carbons with single, non-aromatic bonds only.
 */
public class Fsp3Calculator implements CalculatorInputValidator {

    @Override
    public List<CalculatorError> check(Molecule mol) {
        List<CalculatorError> errors = new ArrayList<>();
        if (mol.isReaction()) {
            errors.add(new CalculatorError("Fsp3 cannot be calculated for reactions"));
        } else if (carbons(mol.getContainer()) == 0) {
            errors.add(new CalculatorError("Fsp3 cannot be calculated for a structure without carbon atoms"));
        }
        return errors;
    }

    public double calculate(Molecule mol) {
        IAtomContainer c = mol.getContainer();
        int sp3 = 0;
        for (IAtom atom : c.atoms()) {
            if (isCarbon(atom)) {
                boolean single = !atom.isAromatic();
                for (IBond b : c.getConnectedBondsList(atom)) {
                    single &= b.getOrder() == IBond.Order.SINGLE && !b.isAromatic();
                }
                sp3 += single ? 1 : 0;
            }
        }
        return (double) sp3 / carbons(c);
    }

    private static int carbons(IAtomContainer c) {
        int n = 0;
        for (IAtom atom : c.atoms()) {
            n += isCarbon(atom) ? 1 : 0;
        }
        return n;
    }

    private static boolean isCarbon(IAtom atom) {
        return atom.getAtomicNumber() != null && atom.getAtomicNumber() == 6;
    }
}
