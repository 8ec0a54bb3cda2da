/* Stand-in for the chemistry toolkit's calculator input check (see README, "Stand-ins"). */
package beldetia.calculator;

import java.util.List;

import beldetia.struc.Molecule;

/**
 * Tells why a calculator cannot take a molecule.
 */
public interface CalculatorInputValidator {

    /**
     * The reasons the molecule is refused; empty when it is accepted.
     */
    List<CalculatorError> check(Molecule mol);

    /**
     * One reason a molecule is refused.
     */
    class CalculatorError {

        private final String message;

        public CalculatorError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
