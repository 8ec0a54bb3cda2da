package beldetia.jchem.ws2base.mapping.iface;

import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.gson.JsonElement;

import java.net.URI;

/**
 * A calculator that is supposed to calculate a "column" together with its header information. It
 * provides a processor built from the request parameters and the base URI.
 *
 * @param <O> Output type
 * @param <I> Input type
 */
public interface FieldCalculator<O, I> {

  /**
   * Builds the processor for one request from its JSON parameters and base URI; the base URI may
   * be null.
   */
  ParallelProcessor.Processor<O, I, FieldMapperContext> getProcessor(JsonElement parameters,
      URI baseUri);

  HeaderInfo getHeaderInfo(FieldMapperContext context);

}
