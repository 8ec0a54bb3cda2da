/*
 * Checks that AggregatedFieldCalculatorFactory, when each of its factories fails, rethrows the
 * first LicenseException rather than an earlier IllegalArgumentException or a later
 * LicenseException.
 */
package beldetia.jchem.ws2base.mapping;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.license.LicenseException;

import java.util.Arrays;

import org.junit.Test;

public class AggregatedFieldCalculatorFactoryTest {

    /**
     * A factory whose two methods both throw the given exception.
     */
    private static FieldCalculatorFactory failing(Exception e) {
        return new FieldCalculatorFactory() {
            public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculator(String n, String d, Class<O> o, Class<P> p) throws Exception {
                throw e;
            }

            public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculatorFromString(String d, Class<O> o, Class<P> p) throws Exception {
                throw e;
            }
        };
    }

    @Test(expected = LicenseException.class)
    public void theFirstLicenceErrorWins() throws Exception {
        try {
            // The unknown-name error comes first and two licence errors follow; only the first
            // licence error may surface.
            new AggregatedFieldCalculatorFactory(Arrays.asList(failing(new IllegalArgumentException("unknown")),
                    failing(new LicenseException("first")), failing(new LicenseException("second"))))
                    .calculator("logP", null, Object.class, Object.class);
        } catch (LicenseException e) {
            // The message tells the first licence error apart from the second.
            assertEquals("first", e.getMessage());
            throw e;
        }
    }
}
