/*
 * Picks a calculator by delegating to the FieldCalculatorFactory beans in the injected list, and
 * both lookup methods follow the same pattern. With exactly one factory, its result or exception
 * passes through unchanged. With several, the factories are tried in list order, their exceptions
 * are swallowed and the first non-null calculator wins. If no calculator is found at the end, an
 * IllegalStateException is raised.
 */
package beldetia.jchem.ws2base.mapping.spring;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldCalculatorFactory;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Spring specific implementation of a calculator factory. It does <i>not</i> have special knowledge
 * on calculators; it only takes the calculator factories from the context and delegates the request
 * to them.
 *
 */
public class SpringFieldCalculatorFactory implements FieldCalculatorFactory {

  /**
   * With required = false, the empty default list stays in place when there are no factory beans,
   * so lookups fail with "No calculator factories found" at call time.
   */
  @Autowired(required = false)
  private List<FieldCalculatorFactory> calculatorFactories = Lists.newArrayList();

  @Override
  public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculator(String calculatorName,
      String inputParamJson, Class<O> outputType, Class<P> parametersType) throws Exception {
    if (calculatorFactories.isEmpty()) {
      throw new IllegalStateException("No calculator factories found");
    }
    ParameterizedFieldCalculator<O, ChMolecule, P> calculator = null;
    // A single factory is called without try/catch, so its exception reaches the caller as is,
    // while a null result falls through to the check below.
    if (calculatorFactories.size() == 1) {
      calculator = calculatorFactories.iterator().next()
          .calculator(calculatorName, inputParamJson, outputType, parametersType);
    } else {
      for (FieldCalculatorFactory calculatorFactory : calculatorFactories) {
        // If a factory throws, the assignment is skipped and calculator stays null, because
        // earlier non-null results already ended the loop.
        try {
          calculator =
              calculatorFactory.calculator(calculatorName, inputParamJson, outputType, parametersType);
        } catch (Exception e) {
          // try next
        }
        // The loop stops at the first non-null result, so list order decides between factories
        // that both know the same name.
        if (calculator != null) {
          break;
        }
      }
    }
    if (calculator == null) {
      throw new IllegalStateException("No calculators found by name: " + calculatorName);
    }
    return calculator;
  }

  @Override
  public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculatorFromString(
      String calculatorDefinition, Class<O> outputType, Class<P> parametersType) throws Exception {
    if (calculatorFactories.isEmpty()) {
      throw new IllegalStateException("No calculator factories found");
    }
    ParameterizedFieldCalculator<O, ChMolecule, P> calculator = null;
    if (calculatorFactories.size() == 1) {
      calculator = calculatorFactories.iterator().next()
          .calculatorFromString(calculatorDefinition, outputType, parametersType);
    } else {
      // The same selection rules as in calculator() apply here, keyed by the whole definition
      // string instead of a name.
      for (FieldCalculatorFactory calculatorFactory : calculatorFactories) {
        try {
          calculator =
              calculatorFactory.calculatorFromString(calculatorDefinition, outputType, parametersType);
        } catch (Exception e) {
          // try next
        }
        if (calculator != null) {
          break;
        }
      }
    }
    if (calculator == null) {
      throw new IllegalStateException("No calculators found by definition: " + calculatorDefinition);
    }
    return calculator;
  }

}
