/*
 * Builds an ordered list of converters from definition strings, storing one parameter entry per
 * addConverter call, and runs them as a single chained processor over a molecule. Subclasses
 * decide how a definition becomes a converter. convert rebuilds the chain on each call and hands
 * it a fresh parameter iterator. It then copies the input's row id and properties onto the result.
 */
package beldetia.jchem.ws2base.mapping.converters;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.dto.ChProcessResultItem;
import beldetia.jchem.ws2base.util.ParallelProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * a set of converters to apply to ChMolecule input
 */
public abstract class MolConverterChain {
    private ConverterParams params = new ConverterParams();
    private List<MolConverter<?>> converters = new ArrayList<>();
    
    public MolConverterChain() {
        
    }
    
    public void addConverter(String converterDefinition, String parameters) throws ExecutionException {
        // The converter is resolved first, so a failing lookup leaves both params and converters
        // unchanged.
        final MolConverter<?> converter = getConverter(converterDefinition);
        params.addJsonParameter(parameters);
        converters.add(converter);
    }

    public void addConverter(String converterDefinition, Object parameters) throws ExecutionException {
        final MolConverter<?> converter = getConverter(converterDefinition);
        params.addParameter(parameters);
        converters.add(converter);
    }

    protected abstract MolConverter<?> getConverter(String converterDefinition) throws ExecutionException;

    public ParallelProcessor.Processor<ChMolecule, ChMolecule, String> getProcessor() {
        // The String context is ignored; each molecule is converted with the chain's own stored
        // parameters.
        return new ParallelProcessor.Processor<ChMolecule, ChMolecule, String>() {
            @Override
            public ChMolecule process(ChMolecule input, String context) throws Exception {
                return convert(input);
            }
        };
    }
    
    public ParallelProcessor.Processor<ChMolecule, ChMolecule, ConverterParams.ParamsIterator> getChainedProcessor() {
        // Folds from the left: converters A, B and C become chain(chain(A, B), C). An empty chain
        // gives null.
        ParallelProcessor.Processor<ChMolecule, ChMolecule, ConverterParams.ParamsIterator> processor = null;
        for (MolConverter<?> converter : converters) {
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
    
    public ChMolecule convert(ChMolecule input) throws Exception {
        // With no converters, convert returns null instead of the input.
        ParallelProcessor.Processor<ChMolecule, ChMolecule, ConverterParams.ParamsIterator> processor = getChainedProcessor();
        if (processor == null) return null;
        
        // Each call gets a new iterator over the stored parameters, so repeated conversions start
        // from the first converter's parameters.
        ChMolecule result = processor.process(input, getParamsIterator());
        
        // The input's row id and properties are carried over to the converted molecule on a new
        // ChProcessResultItem, since the converters need not keep them.
        if (input.getProcessResult() != null) {
            ChProcessResultItem processResult = new ChProcessResultItem();
            processResult.setRowId(input.getProcessResult().getRowId());
            processResult.setProperties(input.getProcessResult().getProperties());
            result.setProcessResult(processResult);
        }
        return result;
    }
    
    public ConverterParams.ParamsIterator getParamsIterator() {
        return params.getIterator();
    }
}
