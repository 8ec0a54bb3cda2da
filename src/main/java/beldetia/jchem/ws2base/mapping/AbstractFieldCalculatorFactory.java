/*
 * Turns a calculator name, or a definition string of the form name(parameters), into a
 * ParameterizedFieldCalculator for molecules. The name is looked up in the enum type a subclass
 * supplies, a license check runs for licensable constants, and the subclass builds the instance in
 * newCalculatorInstance, usually through FieldCalculatorBuilder, which autowires the calculator
 * from the application context and can wrap it in a cache. Both public entry points end in the
 * private calculator method, so the enum lookup, the license check and the null check run in that
 * order for each request.
 */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.CachingFieldCalculator;
import beldetia.jchem.ws2base.mapping.calculators.DelegatingParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.CacheConfiguration;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2base.util.license.LicenseState;
import beldetia.jchem.ws2base.util.spring.ApplicationContextUtils;
import beldetia.license.LicenseException;

import com.google.common.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Base class for creating new fieldcalculator instances. Calculators are addressed by the name of a
 * constant of the calculator enum type; a calculator definition string has the form name(parameters).
 * Calculators implementing {@link LicensableCalculator} require one of their licenses.
 */

public abstract class AbstractFieldCalculatorFactory<C extends Enum<C>> implements FieldCalculatorFactory {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractFieldCalculatorFactory.class);

    @Autowired
    private ConfigurableApplicationContext context;

    @Autowired
    private EventBus eventBus;

    @Autowired(required = false)
    private LicenseState licenseState;

    /**
     * The name must start with a letter and hold only letters and digits. The greedy group 2 runs
     * to the last closing bracket, so "logP( a(1) )" gives name "logP" and parameters "a(1) ",
     * keeping the trailing space, and "names()" gives an empty parameter string.
     */
    private static final Pattern PARAMETERIZED_CALCULATOR_PATTERN = Pattern.compile("\\s*([a-zA-Z][a-zA-Z0-9]*)\\s*\\(\\s*(.*)\\s*\\)\\s*");

    @Override
    public final <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculatorFromString(String calculatorString, Class<O> outputType,
                                                                                            Class<P> parametersType) throws Exception {
        Matcher m = PARAMETERIZED_CALCULATOR_PATTERN.matcher(calculatorString);
        // matches() needs the whole string to fit, so anything but whitespace after the last
        // closing bracket is rejected here.
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid calculator definition: " + calculatorString);
        }

        String calculatorName = m.group(1);
        String parameters = m.group(2);
        return calculator(calculatorName, parameters, outputType, parametersType);
    }

    private CacheConfiguration cacheConfiguration = CacheConfiguration
            .create("fieldCalculatorDefault").maximumSize(2000).expireAfterAccessMinutes(15);

    @Autowired(required = false)
    @Qualifier("fieldCalculatorCacheConfig")
    private CacheConfiguration cacheConfigOverride;

    /**
     * This is recomputed on each build, so a configuration set through setCacheConfiguration
     * applies to calculators built later. The override bean is optional and may be null at this
     * point.
     */
    private CacheConfiguration getCacheConfig() {
        return cacheConfiguration.overrideFrom(cacheConfigOverride);
    }

    /**
     * Any one of the listed licenses is enough. A missing LicenseState bean or an empty license
     * set throws a LicenseException, which AggregatedFieldCalculatorFactory ranks above other
     * failures.
     */
    private void checkLicense(LicensableCalculator calculator) throws Exception {
        if (licenseState == null) {
            throw new LicenseException("Cannot find LicenseState on application context!");
        }
        boolean licensed = false;
        for (LicenseState.LicenseType licenseType : calculator.getLicenses()) {
            licensed |= licenseState.isLicensed(licenseType);
        }
        if (!licensed) {
            throw new LicenseException("One of the following licenses required for " + calculator + " calculator: "
                    + calculator.getLicenses());
        }
    }

    /**
     * @param calculatorName The name of the calculator we want to instantiate.
     * @param outputType The supposed type of the output. This method doesn't validate
     * this parameter!
     * @param <O> The supposed type parameter of the output. This is not validated.
     * @return The calculator. It is assumed there is always a calculator for a given
     * name. Otherwise the factory should throw.
     */
    @Override
    public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculator(String calculatorName, String defaultParameters, Class<O> outputType,
                                                                            Class<P> parametersType) throws Exception {
        // Only reorders the arguments for the private overload, which does the lookup.
        return calculator(calculatorName, outputType, parametersType, defaultParameters);
    }

    /**
     * Helper for subclasses. Null and the empty string both count as no parameters, so a
     * definition like "names()" passes and "names(x)" is rejected.
     */
    protected void defaultParametersNotSupported(C calculatorType, String defaultParameters) {
        if (defaultParameters != null && !"".equals(defaultParameters)) {
            throw new IllegalStateException("Calculator '" + calculatorType + "' does not support default parameters!");
        }
    }

    /**
     * Non-static inner class: build() reads the outer factory's context, event bus and cache
     * configuration, so a builder is only obtained through newFieldCalculatorBuilder on a
     * configured factory.
     */
    @Configurable()
    protected final class FieldCalculatorBuilder<O> {

        private final FieldCalculator<O, ChMolecule> calculator;
        private boolean isCached = false;
        /**
         * Used only when the built calculator is cached.
         */
        private ParallelProcessor.CacheKeyFunction<String, ChMolecule> cacheKeyFunction = new DefaultCacheKeyFunction();

        private FieldCalculatorBuilder(FieldCalculator<O, ChMolecule> calculator) {
            this.calculator = calculator;
        }

        public FieldCalculatorBuilder<O> withCache(boolean isCached) {
            this.isCached = isCached;
            return this;
        }

        public <O2, P> ParameterizedFieldCalculator<O2, ChMolecule, P> build() {
            // The private calculator method turns this null result into an
            // IllegalArgumentException.
            if (calculator == null) {
                return null;
            }
            ApplicationContextUtils.manualAutowire(context, calculator);

            ParameterizedFieldCalculator<O2, ChMolecule, P> parameterizedResult = new DelegatingParameterizedFieldCalculator<>(
                    (FieldCalculator) calculator);
            ApplicationContextUtils.manualAutowire(context, calculator);
            // The cache wrapper takes the delegate, the key function and the current cache
            // configuration. Without withCache(true) the plain delegate is returned.
            if (isCached) {
                parameterizedResult = new CachingFieldCalculator<>(eventBus, parameterizedResult, cacheKeyFunction,
                        getCacheConfig());
            }

            return parameterizedResult;
        }
    }

    protected <O> FieldCalculatorBuilder<O> newFieldCalculatorBuilder(FieldCalculator<O, ChMolecule> calculator) {
        return new FieldCalculatorBuilder<O>(calculator);
    }

    protected abstract <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> newCalculatorInstance(C calculatorType,
            Class<O> outputType, Class<P> parametersType, String defaultParameters) throws Exception;

    protected abstract Class<C> getCalculatorType();

    private <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculator(String calculatorName, Class<O> outputType,
                                                                             Class<P> parametersType, String defaultParameters) throws Exception {

        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
        // which lets an aggregated factory move on to its next factory.
        C calculatorType = Enum.valueOf(getCalculatorType(), calculatorName);

        // The license is checked before any instance is created, so an unlicensed request never
        // reaches newCalculatorInstance.
        if (calculatorType instanceof LicensableCalculator) {
            checkLicense((LicensableCalculator) calculatorType);
        }

        ParameterizedFieldCalculator<O, ChMolecule, P> result = newCalculatorInstance(calculatorType, outputType, parametersType,
                defaultParameters);

        // Covers subclasses that return null for a constant they don't build.
        if (result == null) {
            throw new IllegalArgumentException("Unsupported calculator type: " + calculatorType);
        }
        return result;
    }

    public CacheConfiguration getCacheConfiguration() {
        return cacheConfiguration;
    }

    public void setCacheConfiguration(CacheConfiguration cacheConfiguration) {
        // Replaces the base configuration that later builds combine with the override bean.
        this.cacheConfiguration = cacheConfiguration;
    }
}
