package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;

/**
 * The {@code FieldCalculatorFactory} api interface is factory to define different {@link FieldCalculator} implementations.
 */
public interface FieldCalculatorFactory {

    /**
     * Provides {@link FieldCalculator} definitions for given fieldCalculatorSetName and fieldName
     *
     * @param fieldCalculatorSetName {@link FieldCalculator} definition group name
     * @param fieldName including parameters to construct {@link FieldCalculator}
     * @param outputType {@link FieldCalculator} run output type
     * @param parametersType {@link FieldCalculator} parameters type
     * @param <O> {@link FieldCalculator} run output type
     * @param <P> {@link FieldCalculator} parameters type
     * @return {@link FieldCalculator}
     * @throws Exception
     */
    <O,P> ParameterizedFieldCalculator<O, ChMolecule, P> calculator(String fieldCalculatorSetName, String fieldName, Class<O> outputType, Class<P> parametersType) throws Exception;

    /**
     * Provides {@link FieldCalculator} definition to given fieldCalculatorString
     *
     * @param fieldCalculatorString including parameters to construct {@link FieldCalculator}
     * @param outputType {@link FieldCalculator} run output type
     * @param parametersType {@link FieldCalculator} parameters type
     * @param <O> {@link FieldCalculator} run output type
     * @param <P> {@link FieldCalculator} parameters type
     * @return {@link FieldCalculator}
     * @throws Exception
     */
    <O,P> ParameterizedFieldCalculator<O, ChMolecule, P> calculatorFromString(String fieldCalculatorString, Class<O> outputType, Class<P> parametersType) throws Exception;

}
