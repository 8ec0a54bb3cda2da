/*
 * Adapts a FieldCalculator that takes raw JSON parameters to the typed
 * ParameterizedFieldCalculator form. Typed parameters are turned back into JSON with the shared
 * Gson and passed on, and header info comes from the delegate unchanged.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.gson.JsonElement;

import java.net.URI;

public class DelegatingParameterizedFieldCalculator<O, I, P> extends ParameterizedFieldCalculator<O, I, P> {

  private FieldCalculator<O, I> delegate;

  public DelegatingParameterizedFieldCalculator(FieldCalculator<O, I> fieldCalculator) {
    // Default parameters and parameter type are copied from a parameterized delegate. For any
    // other calculator the defaults are null and the type is Object, so the cast to Class<P> is
    // unchecked.
    super(extractDefaultParameters(fieldCalculator), (Class<P>) extractParametersType(fieldCalculator));
    this.delegate = fieldCalculator;
  }

  private static JsonElement extractDefaultParameters(FieldCalculator fieldCalculator) {
    if (fieldCalculator instanceof ParameterizedFieldCalculator) {
      return ((ParameterizedFieldCalculator) fieldCalculator).getDefaultParameters();
    }
    return null;
  }

  private static Class<?> extractParametersType(FieldCalculator fieldCalculator) {
    if (fieldCalculator instanceof ParameterizedFieldCalculator) {
      return ((ParameterizedFieldCalculator) fieldCalculator).getParametersType();
    }
    return Object.class;
  }

  @Override
  public HeaderInfo getHeaderInfo(FieldMapperContext fieldMapperContext) {
    return delegate.getHeaderInfo(fieldMapperContext);
  }

  @Override
  public ParallelProcessor.Processor<O, I, FieldMapperContext> getProcessor(P params, URI baseUri) {
    // Gson turns null params into JsonNull rather than null, so the delegate receives a JSON null
    // element.
    return delegate.getProcessor(WsGsonBuilder.getGson().toJsonTree(params), baseUri);
  }
}
