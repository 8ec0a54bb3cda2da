/*
 * Adapts a calculator plugin to the advanced field-calculator base. The three constructors pass
 * their arguments to the base unchanged. When the base asks for a calculator for a set of
 * parameters, the subclass builds a configured plugin and it is wrapped in a new
 * SimplePluginCalculator.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.mapping.calculators.AdvancedFieldCalculator;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;

import com.google.gson.JsonElement;

public abstract class SimplePluginFieldCalculator<P extends CalculatorPlugin, Pparams> extends AdvancedFieldCalculator<SimplePluginCalculator<P>, Pparams> {

    public SimplePluginFieldCalculator(JsonElement defaultParameters, Class<? extends Pparams> parametersType) {
        super(defaultParameters, parametersType);
    }

    public SimplePluginFieldCalculator(String defaultParamsJson, Class<? extends Pparams> parametersType) {
        super(defaultParamsJson, parametersType);
    }

    public SimplePluginFieldCalculator(Class<? extends Pparams> parametersType) {
        super(parametersType);
    }

    @Override
    protected SimplePluginCalculator<P> getCalculatorInstance(Pparams params) throws PluginException {
        return new SimplePluginCalculator<>(getPluginInstance(params));
    }

    /**
     * Subclasses build and configure the plugin from the parameters. It is called on every
     * getCalculatorInstance call, so each wrapper holds its own new plugin, and a PluginException
     * thrown here propagates from getCalculatorInstance.
     */
    protected abstract P getPluginInstance(Pparams params) throws PluginException;

}
