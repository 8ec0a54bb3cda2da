/*
 * Tries each registered FieldCalculatorFactory in turn and returns the first calculator one of
 * them produces. Factories that return null are skipped, and their exceptions are collected
 * instead of thrown, so one factory not knowing a name does not stop the search. When no factory
 * succeeds, a license failure is reported ahead of other errors. A plain IllegalArgumentException
 * is thrown only if no factory threw at all.
 */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.license.LicenseException;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AggregatedFieldCalculatorFactory implements FieldCalculatorFactory {

    private static final Logger LOG = LoggerFactory.getLogger(AggregatedFieldCalculatorFactory.class);

    private final Supplier<Collection<FieldCalculatorFactory>> factories;

    @Autowired
    public AggregatedFieldCalculatorFactory(Collection<FieldCalculatorFactory> factories) {
        // Wraps the injected collection in a supplier so both constructors share one lookup path.
        // The supplier is queried again on each call.
        this(() -> factories);
    }

    public AggregatedFieldCalculatorFactory(Supplier<Collection<FieldCalculatorFactory>> factories) {
        this.factories = factories;
    }

    @Override
    public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculator(String calculatorName, String defaultParameters, Class<O> outputType,
            Class<P> parametersType) throws Exception {
        List<Exception> exceptions = Lists.newArrayList();
        for (FieldCalculatorFactory factory : factories.get()) {
            try {
                ParameterizedFieldCalculator<O, ChMolecule, P> result = factory.calculator(calculatorName, defaultParameters, outputType, parametersType);
                if (result == null) {
                    continue;
                }
                return result;
            } catch (Exception e) {
                exceptions.add(e);
            }
        }
        if (!exceptions.isEmpty()) {
            // Collections.sort is stable, so LicenseExceptions move to the front and each group
            // keeps factory order. For example, if one factory rejects an unknown name and a later
            // one throws a LicenseException, the LicenseException is rethrown.
            Collections.sort(exceptions, EXCEPTION_PRIORITY);
            throw exceptions.iterator().next();
        }
        // Reached when the collection is empty or every factory returned null.
        throw new IllegalArgumentException("Cannot create calculator for name: " + calculatorName);
    }

    @Override
    public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculatorFromString(String calculatorString, Class<O> outputType,
            Class<P> parametersType) throws Exception {
        List<Exception> exceptions = Lists.newArrayList();
        for (FieldCalculatorFactory factory : factories.get()) {
            try {
                ParameterizedFieldCalculator<O, ChMolecule, P> result = factory.calculatorFromString(calculatorString, outputType, parametersType);
                if (result == null) {
                    continue;
                }
                return result;
            } catch (Exception e) {
                exceptions.add(e);
            }
        }
        if (!exceptions.isEmpty()) {
            Collections.sort(exceptions, EXCEPTION_PRIORITY);
            throw exceptions.iterator().next();
        }
        throw new IllegalArgumentException("Cannot create calculator for definition: " + calculatorString);
    }

    /**
     * Puts a LicenseException before any other exception and treats all others as equal.
     */
    private static final Comparator<Exception> EXCEPTION_PRIORITY = (e1, e2) -> {
        boolean e1License = e1 instanceof LicenseException;
        boolean e2License = e2 instanceof LicenseException;
        return e1License == e2License ? 0 : e1License ? -1 : 1;
    };
}
