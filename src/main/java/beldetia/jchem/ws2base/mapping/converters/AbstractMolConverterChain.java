/*
 * Builds an ordered chain of molecule converters, each paired with its own parameter, and runs a
 * molecule through it. addConverter appends to two parallel lists, converters and params, with the
 * subclass's getConverter resolving each definition. convert combines the converters with
 * ParallelProcessor.chain and passes the chain one ParamsIterator. Each MolConverter.process takes
 * one parameter from that iterator, so parameters are used in the order the converters were added.
 */
package beldetia.jchem.ws2base.mapping.converters;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.dto.ChProcessResultItem;
import beldetia.jchem.ws2base.mapping.converters.ConverterParams.ParamsIterator;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2base.util.ParallelProcessor.Processor;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class AbstractMolConverterChain {
	private final ConverterParams params = new ConverterParams();
	private final List<MolConverter<?>> converters = Lists.newArrayList();

	public final void addConverter(String converterDefinition, String parameters) throws ExecutionException{
		// getConverter runs first, so a definition that cannot be resolved throws before either
		// list changes and the two lists stay the same length.
		MolConverter<?> converter = getConverter(converterDefinition);
		params.addJsonParameter(parameters);
		converters.add(converter);
	}

	public final void addConverter(String converterDefinition, Object parameters) throws ExecutionException{
		MolConverter<?> converter = getConverter(converterDefinition);
		params.addParameter(parameters);
		converters.add(converter);
	}

	protected abstract MolConverter<?> getConverter(String converterDefinition)  throws ExecutionException;
	
	/**
	 * The String context is ignored; convert uses the chain's own parameters.
	 */
	public final Processor<ChMolecule,ChMolecule,String> getProcessor() {
		return (input, context) -> {
				return convert(input);
			};
	}

	public final Processor<ChMolecule,ChMolecule,ParamsIterator> getChainedProcessor() {
		// Folds from the left: converters A, B, C give chain(chain(A, B), C), a single converter
		// is returned as is, and an empty list gives null.
		Processor<ChMolecule, ChMolecule, ParamsIterator> processor = null;
		for (Processor<ChMolecule, ChMolecule, ParamsIterator> converter : converters) {
			if (processor == null) {
				processor = converter;
				continue;
			}

			processor = ParallelProcessor.chain(processor, converter);

		}
		if (processor == null) {
			return null;
		}
		return processor;
	}

	
	public final ChMolecule convert(ChMolecule input) throws Exception {
		Processor<ChMolecule,ChMolecule,ParamsIterator> processor = getChainedProcessor(); 
		// An empty chain yields null rather than the input.
		if (processor == null) {
			return null;
		}
		ChMolecule result = processor.process(input, getParamsIterator());

		//keep processResult intact
		if (input.getProcessResult() != null) {
			// A new item carrying the input's row id and properties replaces whatever process
			// result the converters left on the result.
			ChProcessResultItem processResult = new ChProcessResultItem();
			processResult.setRowId(input.getProcessResult().getRowId());
			processResult.setProperties(input.getProcessResult().getProperties());	
			result.setProcessResult(processResult);
		}

		return result;
	}
	
	public final ParamsIterator getParamsIterator() {
		return params.getIterator();
	}

}
