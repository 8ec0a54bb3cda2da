/*
 * An abstract base with no behaviour of its own; it only restricts parameters to
 * LogCalculatorParamsBase subtypes and passes their class upward.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2common.calculator.dto.LogCalculatorParamsBase;
import beldetia.marvin.plugin.CalculatorPlugin;

public abstract class LogCalculatorBase<P extends CalculatorPlugin, Pparams extends LogCalculatorParamsBase> extends SimplePluginFieldCalculator<P, Pparams> {

    public LogCalculatorBase(Class<? extends Pparams> parametersType) {
        super(parametersType);
    }

}
