/*
 * Base for one converter step. process pulls the next parameter from the iterator, typed as
 * converterParamType, and passes it with the molecule to the subclass's convert.
 */
package beldetia.jchem.ws2base.mapping.converters;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.converters.ConverterParams.ParamsIterator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor.Processor;

public abstract class MolConverter<P> implements Processor<ChMolecule,ChMolecule,ParamsIterator>  {
	private final Class<P> converterParamType;

	public MolConverter(Class<P> converterParamType) {
		this.converterParamType = converterParamType;
	}

	@Override
	public final ChMolecule process(ChMolecule input, ParamsIterator params) throws Exception {
		// A null molecule returns null before any parameter is read.
		if (input == null) {
			return null;
		}
		return convert(input, params == null ? null : params.getNextParameter(converterParamType));
	}

	protected abstract ChMolecule convert(ChMolecule input, P params) throws Exception;

   public Class<P> getConverterParamType() {
     return converterParamType;
   }

  /**
   * Binds fixed parameters: the iterator returns them on every call whatever type is asked for,
   * and the context is ignored.
   */
  public Processor<ChMolecule,ChMolecule,FieldMapperContext> getProcessor(P parameters) {
    return (input,context) -> {
      return process(input, new ParamsIterator() {

        @Override
        public <P2> P2 getNextParameter(Class<P2> type) {
          return (P2) parameters;
        }
      });
    };
  }
}
