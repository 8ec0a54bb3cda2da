/*
 * Checks how AbstractFieldCalculatorFactory parses a definition "name(parameters)" into an enum
 * constant and a parameter string, and that a licence refusal stops it before any calculator is
 * built. The Factory subclass records what reaches newCalculatorInstance, so null means nothing
 * was built.
 */
package beldetia.jchem.ws2base.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.util.license.LicenseState;
import beldetia.license.LicenseException;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;

public class AbstractFieldCalculatorFactoryTest {

    /**
     * A calculator type that does not implement LicensableCalculator, so no licence is checked.
     */
    enum Plain { logP }

    /**
     * Each constant needs the WEBSERVICES licence.
     */
    enum Licensed implements LicensableCalculator {
        logP;
        public Set<LicenseState.LicenseType> getLicenses() {
            return EnumSet.of(LicenseState.LicenseType.WEBSERVICES);
        }
    }

    /** Records what it is asked to build and builds nothing. */
    static class Factory<C extends Enum<C>> extends AbstractFieldCalculatorFactory<C> {
        final Class<C> type;
        String built;

        Factory(Class<C> type) {
            this.type = type;
        }

        protected <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> newCalculatorInstance(C c, Class<O> o, Class<P> p, String params) {
            built = c + "|" + params;
            return null;
        }

        protected Class<C> getCalculatorType() {
            return type;
        }

        String build(String definition) throws Exception {
            // Cleared first, so a refused definition cannot show the value left by the call before
            // it.
            built = null;
            try {
                // Unknown names and malformed definitions surface as IllegalArgumentException and
                // read as null; a LicenseException still propagates.
                calculatorFromString(definition, Object.class, Object.class);
            } catch (IllegalArgumentException unsupportedOrInvalid) {
            }
            return built;
        }
    }

    @Test
    public void definitionIsNameAndParametersInParentheses() throws Exception {
        Factory<Plain> f = new Factory<>(Plain.class);
        // Blanks around the name and the parentheses are dropped, as is the leading blank inside
        // them; the trailing blank before ")" stays in the parameters.
        assertEquals("logP|{\"a\":1} ", f.build(" logP ( {\"a\":1} ) "));
        assertEquals("logP|", f.build("logP()"));
        // Without parentheses the definition is refused, as is a name starting with a digit or
        // written in another case.
        assertNull(f.build("logP"));
        assertNull(f.build("1logP()"));
        assertNull(f.build("LOGP()"));
    }

    @Test
    public void refusedLicenceBuildsNothing() throws Exception {
        Factory<Licensed> f = new Factory<>(Licensed.class);
        // The licence state is a private field of the base class, so it is set by reflection.
        Field state = AbstractFieldCalculatorFactory.class.getDeclaredField("licenseState");
        state.setAccessible(true);
        // Both a missing state and a newly made one must refuse the licensed calculator.
        for (LicenseState licenseState : new LicenseState[] {null, new LicenseState()}) {
            state.set(f, licenseState);
            try {
                f.build("logP()");
            } catch (LicenseException expected) {
                assertNull(f.built);
                continue;
            }
            // Reached only if build returned without a LicenseException.
            throw new AssertionError("not refused");
        }
    }
}
