/*
 * Computes per-molecule field values for a list of molecules and aggregates them into one row per
 * molecule. Input molecules are optionally swapped to a display version, then passed through
 * structure filters. Each field calculator then runs as a task over the filtered list, and each
 * task's values are merged into the per-molecule BatchResultSet rows. When a calculator's results
 * provide post-process batches, a follow-up task recursively calls calculateFields on the derived
 * molecules with a deeper level and writes their rows back. The three executors split the work:
 * field tasks and filtering, per-molecule calculation, and plugin post-processing.
 */
package beldetia.jchem.ws2base.mapping;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.monitor.util.concurrent.ConcurrentTaskExecutor;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.calculatorset.FieldCalculatorSet;
import beldetia.jchem.ws2base.mapping.converters.AbstractMolConverterChain;
import beldetia.jchem.ws2base.mapping.converters.MolConverterChainFactory;
import beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext;
import beldetia.jchem.ws2base.mapping.dto.FieldCalculatorResult;
import beldetia.jchem.ws2base.mapping.dto.FieldKey;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.dto.PostProcessBatchProvider;
import beldetia.jchem.ws2base.mapping.dto.PostProcessMolecule;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.BatchList;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2base.util.SimpleBatchMaker;
import beldetia.jchem.ws2base.util.orderedprocessor.DefaultOrderedProcessorFactory;
import beldetia.jchem.ws2base.util.orderedprocessor.OrderedProcessor;
import beldetia.jchem.ws2base.util.orderedprocessor.OrderedProcessorFactory;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.dto.StructureFilter;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;
import beldetia.jchem.ws2common.mapping.dto.FieldMapperResult;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.base.Predicates;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.JsonElement;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class FieldMapperImpl implements FieldMapper, InitializingBean {
	private static final Logger LOG = LoggerFactory.getLogger(FieldMapperImpl.class);
	
	/**
	 * Suffix for parameter keys that hold display overrides, as "<field>-display" or
	 * "<view>-display".
	 */
	private static final String DISPLAY_POSTFIX = "-display";
	/**
	 * Key under which each post-processed row stores its merged header map.
	 */
	private static final String HEADERS_KEY = "headers";
	
	/**
	 * Runs whole field-calculator tasks and the multi-molecule structure filter.
	 */
	private final ListeningExecutorService partitionExecutor;
	/**
	 * Used inside a calculator task to process several molecules in parallel.
	 */
	private final ListeningExecutorService fieldResultExecutor;
	/**
	 * Passed to each field result so its plugin post-processing can run apart from the field
	 * tasks.
	 */
	private final ListeningExecutorService postProcessExecutor;
	
	/**
	 * Optional; when absent, afterPropertiesSet installs a DefaultOrderedProcessorFactory, so it
	 * must run before any calculation.
	 */
	@Autowired(required = false)
	private OrderedProcessorFactory processorFactory;

	// Setter
	private FieldCalculatorFactory calculatorFactory;
	
	private final MolConverterChainFactory molConverterFactory;
	private final FieldCalculatorContextFactoryImpl contextFactory;
	
	@Autowired
	private FieldMapperImpl(@Qualifier("partitionExecutor") ListeningExecutorService partitionExecutor, 
			@Qualifier("fieldResultExecutor") ListeningExecutorService fieldResultExecutor,
			@Qualifier("postProcessExecutor") ListeningExecutorService postProcessExecutor,
			FieldCalculatorContextFactoryImpl contextFactory, MolConverterChainFactory molConverterFactory) {
		
		// Each dependency is checked here, so a missing bean fails at construction and not at the
		// first calculation.
		this.partitionExecutor = checkNotNull(partitionExecutor, "PartitioinExecutor must be provided!");
		this.fieldResultExecutor = checkNotNull(fieldResultExecutor, "FieldResultExecutor must be provided!");
		this.postProcessExecutor = checkNotNull(postProcessExecutor, "PostProcessExecutor must be provided!");
		this.contextFactory = checkNotNull(contextFactory, "FieldCalculatorContextFactoryImpl must be provided!");
		this.molConverterFactory = checkNotNull(molConverterFactory, "MolConverterFactory must be provided!");
	}

	/**
	 * Wiring without Spring: the task manager's three executors are wrapped to stand in for the
	 * partition, field-result and post-process executors, in that order.
	 */
	public FieldMapperImpl(TaskManager taskManager, FieldCalculatorContextFactoryImpl contextFactory,
	                       MolConverterChainFactory molConverterFactory, FieldCalculatorFactory calculatorFactory) {
		this(new ConcurrentTaskExecutor(checkNotNull(taskManager, "TaskManager must be provided!").getExecutor1()), 
			new ConcurrentTaskExecutor(taskManager.getExecutor2()), 
			new ConcurrentTaskExecutor(taskManager.getExecutor3()),
			contextFactory,
			molConverterFactory);
		
		
        // The factory is set before afterPropertiesSet because that method requires it.
        setCalculatorFactory(checkNotNull(calculatorFactory, "FieldCalculatorFactory must be provided!"));
        try {
			// Called by hand here because no container will call it for this constructor; its
			// checked exception becomes an IllegalStateException.
			afterPropertiesSet();
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Container callback after injection; it fails if setCalculatorFactory was never called.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		checkNotNull(calculatorFactory, "FieldCalculatorFactory must be set!");
		
		// If no factory was injected, fall back to the default one
		if (processorFactory == null) {
			processorFactory = new DefaultOrderedProcessorFactory();
		}
	}
	
	@Override
	public FieldCalculatorContext getCalculators(DisplayOptions displayOptions, FieldMapperContext context) throws Exception {
		// A null context is replaced by one with a null base URI, because the calculator tasks
		// read context.getBaseUri().
		return contextFactory.getCalculators(displayOptions, context == null ? new FieldMapperContext((URI) null, null) : context);
	}

	@Override
	public <O, P> List<BatchResult<O>> calculateField(List<ChMolecule> input, final ParameterizedFieldCalculator<O, ChMolecule, P> fieldCalculator, JsonElement parameters, 
		FieldMapperContext context, boolean doPostProcessing) throws Exception {		
		
		// A fixed field name: the parameters are stored under it so getFieldCalculatorTask finds
		// them by the same key.
		String fieldName = "calculated";
		
		DisplayOptions displayOptions = new DisplayOptions();
		displayOptions.getParameters().put(fieldName, parameters);
		
		// Unlike calculateFields, no structure filtering or display swap is applied; each molecule
		// is simply wrapped and the level is 0.
		Callable<FieldCalculatorResult<O>> fieldCalculatorTask = getFieldCalculatorTask(SimpleBatchMaker.<ChMolecule>makeBatchResult(input), 
			fieldName, fieldCalculator, displayOptions, context, doPostProcessing, 0);
		
		// Runs on the calling thread. Calculator errors are stored on the result and rethrown by
		// getValues below.
		FieldCalculatorResult<O> result = fieldCalculatorTask.call();
		
		// The post-process task exists only when doPostProcessing was true and the values provide
		// post-process batches; it runs on this thread before returning.
		if (result.getPluginPostprocessTask() != null) {
			result.getPluginPostprocessTask().call();
		}
		
		return result.getValues();
	}
	
	@Override
	public FieldMapperResult calculateFields(List<ChMolecule> input, final FieldCalculatorContext finalCalculators, boolean doPostProcessing) throws Exception  {
		// Top-level call: level 0 logs at info, and the empty parent name labels the summary.
		return calculateFields(input, finalCalculators, doPostProcessing, 0, "");
	}
	
	/**
	 * Calculates molecular fields for the given <code>input</code> molecules based on the <code>calculators</code>
	 *
	 * @param unfilteredInput Input molecules before filtering
	 * @param finalCalculators Aggregated calculators
	 * @return FieldMapperResult instance
	 */
	private FieldMapperResult calculateFields(List<ChMolecule> unfilteredInput, final FieldCalculatorContext finalCalculators, 
			boolean doPostProcessing, int level, String parentField) throws Exception {
		
		FieldMapperResult result = new FieldMapperResult();
		
		// Unchanged unless a display column is requested.
		List<ChMolecule> displayMolecules = unfilteredInput;
		if (finalCalculators.getDisplayOptions().getDisplayMoleculeOptions() != null && 
			finalCalculators.getDisplayOptions().getDisplayMoleculeOptions().getDisplayColumn() != null) {
		
			// If a display column is requested, swap the molecules to their display version
			displayMolecules = Lists.transform(unfilteredInput, (molecule) -> {
				// Each molecule is cloned first, so setting the display field leaves the caller's
				// molecules untouched; Lists.transform is lazy, so this runs again on each access.
				ChMolecule m = molecule.cloneWith(null);
				m.setDisplayField(finalCalculators.getDisplayOptions().getDisplayMoleculeOptions().getDisplayColumn());
				return m.getDisplayMolecule(true);
			});
		}
		
		// Apply filters for display molecules as well. Molecules may be swaped to their display version.
		List<BatchResult<ChMolecule>> input = filterMolecules(displayMolecules, finalCalculators.getDisplayOptions().getFilterChain());
		
		// One empty row per filtered molecule, so the per-index puts below always have a target.
		for (@SuppressWarnings("unused") BatchResult<ChMolecule> ignored : input) {
			result.getData().add(new BatchResultSet());
		}
		
		Stopwatch timer = Stopwatch.createStarted();
		
		// Get result column headers
		result.setHeaders(finalCalculators.getHeaderInfos(true));
				
		// Calculate all fields /EXCEPT/ post processing (the latter is handled below)
		Map<String, FieldCalculator<?, ChMolecule>> calculators = finalCalculators.getFinalCalculators();
		List<ListenableFuture<? extends FieldCalculatorResult<?>>> fieldCalculatorFutures = Lists.newArrayList();
		for (Map.Entry<String, ? extends FieldCalculator<?, ChMolecule>> entry : calculators.entrySet()) {
			
			String fieldName = entry.getKey();
			FieldCalculator<?, ChMolecule> fieldCalculator = entry.getValue();
			
			Callable<? extends FieldCalculatorResult<?>> fieldCalculatorTask = getFieldCalculatorTask(input, fieldName, fieldCalculator, 
				finalCalculators.getDisplayOptions(), finalCalculators.getContext(), doPostProcessing, level);
			
			// With fewer than two calculators the task runs on the calling thread inside submit,
			// which saves a thread hand-off.
			ListeningExecutorService fieldsBatchExecutor = (finalCalculators.getFinalCalculators().size() < 2) ?
				MoreExecutors.sameThreadExecutor() : partitionExecutor;
				
			fieldCalculatorFutures.add(fieldsBatchExecutor.submit(fieldCalculatorTask));
		}
		
		// Process all the calculated field and aggregate the field sections into single BatchResultSet instances
		List<ListenableFuture<Void>> postProcessFutures = Lists.newArrayList();
		List<String[]> summary = Lists.newArrayList();
		// Waits for every field task; the tasks catch their own exceptions, so failures mostly
		// arrive as results with an error set.
		for (FieldCalculatorResult<?> fieldCalcResult : Futures.allAsList(fieldCalculatorFutures).get()) {
			// A field-wide calculator error is rethrown, here with zero or one input and otherwise
			// by getValues below, and aborts the whole call.
			if (input.size() < 2 && fieldCalcResult.getError() != null) {
				throw fieldCalcResult.getError();
			}
			// TODO Handle condition when not all batch results have values
			
			if (fieldCalcResult != null && fieldCalcResult.getValues() != null) {		
			
				// Returns null when there is nothing to post-process; only non-null futures are
				// awaited below.
				ListenableFuture<Void> future = fieldCalcResult.postProcessPluginResults(postProcessExecutor);
				if (future != null) {
					postProcessFutures.add(future);
				}
				
				// Index i of the values matches index i of input, since each task checks that both
				// sizes are equal.
				for (int i = 0; i < input.size(); i++) {
					BatchResult<?> value = fieldCalcResult.getValues().get(i);
					result.getData().get(i).put(fieldCalcResult.getFieldName(), value);
				}
				
				// One summary row per field, aligned later by SummaryFormatter for the timing log.
				summary.add(fieldCalcResult.getSummaryRow());
			}
		}

		
		// Wait for plugin post process tasks to complete
		Futures.allAsList(postProcessFutures).get();
		// Nested post-process levels log at debug, so only the top-level summary appears at info.
		if (level > 0) {
			LOG.debug("\n           {} sum: {}{}", parentField, timer, SummaryFormatter.format(summary));
		} else {
			LOG.info("\n           {} sum: {}{}", parentField, timer, SummaryFormatter.format(summary));
		}
		
		
		// Rows were created one per filtered input and never added or removed, so this holds
		// unless the lists were changed elsewhere.
		checkState(result.getData().size() == input.size());
		return result;
	}

	/**
	 * Builds the work for one field without running it, so the caller picks the thread.
	 */
	private <T> Callable<FieldCalculatorResult<T>> getFieldCalculatorTask(final List<BatchResult<ChMolecule>> input, 
			final String fieldName, final FieldCalculator<T, ChMolecule> fieldCalculator, final DisplayOptions displayOptions,
			final FieldMapperContext context, final boolean doPostProcessing, final int level) {
		
		return () -> {
			// A "<field>-display" parameter is moved to the plain field key, replacing any value
			// there; this changes the shared DisplayOptions map.
			if (displayOptions.getParameters().containsKey(fieldName + DISPLAY_POSTFIX)) {
				JsonElement paramValue = displayOptions.getParameters().remove(fieldName + DISPLAY_POSTFIX);
				displayOptions.getParameters().put(fieldName, paramValue);
			}
			JsonElement displayOptionsCandidate = displayOptions.getParameters().get(fieldName);
			
			JsonElement originalCalculatorParameters;
			// Parameters wrapped as {"original": ...} are unwrapped for the calculator, while the
			// full object is still kept for the display overrides below.
			if (displayOptionsCandidate != null && displayOptionsCandidate.isJsonObject() && displayOptionsCandidate.getAsJsonObject().has("original")) {
				originalCalculatorParameters = displayOptionsCandidate.getAsJsonObject().get("original");
			} else {
				originalCalculatorParameters = displayOptionsCandidate;
			}
			
			FieldCalculatorResult<T> result = new FieldCalculatorResult<>();
			List<BatchResult<T>> values = Collections.emptyList();
			Stopwatch timer = Stopwatch.createStarted();
			try {	
				ParallelProcessor.Processor<T, ChMolecule, FieldMapperContext> processor = fieldCalculator.getProcessor(originalCalculatorParameters, context.getBaseUri());
				// Two or more molecules go through ParallelProcessor; exactly one runs directly;
				// zero leaves the empty list, which still passes the size check.
				if (input.size() > 1) {										
					ParallelProcessor parallelProcessor = new ParallelProcessor(fieldResultExecutor, processorFactory);
					values = parallelProcessor.process(input, ParallelProcessor.batch(processor), context);
				} else if (input.size() == 1) {
					// No concurrency needed!
					BatchResult<T> singleValue;
					try {
						singleValue = new BatchResult<T>(
							ParallelProcessor.batch(processor).process(Iterables.getOnlyElement(input), context));
					} catch (Exception e) {
						// A failure on the single molecule becomes that molecule's error result
						// instead of failing the whole field.
						singleValue = new BatchResult<T>(e);
					}

					values = Collections.singletonList(singleValue);
				}
					
				// This throws inside the try, so a size mismatch is stored as the field's error.
				checkState(values.size() == input.size(), "Inconsistent calculation state!");
				
				if (doPostProcessing) {
					// Only the first value is checked to decide whether all results are
					// post-process providers; batchProviders is a lazy view that casts on each
					// access.
					if (!values.isEmpty() && values.get(0).hasResult()
							&& PostProcessBatchProvider.class.isInstance(values.get(0).getResult())) {
						List<PostProcessBatchProvider> batchProviders = Lists.<BatchResult<T>, PostProcessBatchProvider>transform(values, batchResult -> (PostProcessBatchProvider) batchResult.getResult());
						Set<FieldKey> fieldKeys = Sets.newLinkedHashSet();
						// Null providers are skipped; a LinkedHashSet keeps first-seen key order
						// and drops duplicate keys.
						for (PostProcessBatchProvider provider : Iterables.filter(batchProviders, Predicates.notNull())) {
							fieldKeys.addAll(provider.getBatchItems().keySet());
						}
						
						// Final display options are computed for every key, including those the
						// filter below then drops.
						for (FieldKey fieldKey : fieldKeys) {
							calculateFinalDisplayOptions(fieldKey, displayOptions.getParameters(), displayOptionsCandidate);
						}
						// A filtered view: only keys accepted by FieldKey.skipPostProcess() get a
						// post-process calculation.
						fieldKeys = Sets.filter(fieldKeys, FieldKey.skipPostProcess());
						
						result.setPluginPostprocessTask(getPostprocessTask(fieldName, fieldKeys, batchProviders, context.getBaseUri(), level));
					}
				}
			} catch (Exception e) {
				// Any exception, including the size check above, is kept on the result; values
				// hold whatever was assigned before the failure, such as the empty list.
				result.setError(e);
			} finally {
				result.setElapsedTime(timer.toString());
			}
		
			// Name and values are set even after an error, so the caller can still merge or
			// rethrow.
			result.setFieldName(fieldName);
			result.setValues(values);
			return result;
		};
	}
	
	
	@Override
	public List<String> listViews() {
		List<String> result = Lists.newArrayList();
		
		for (Map.Entry<String, FieldCalculatorSet> entry : getCalculatorSets().entrySet()) {
			if (entry.getValue().isPublicView()) {
				result.add(entry.getKey());
			}
		}
		
		return result;
	}

	/**
	 * Gathers display overrides for one post-process field key in a fixed order: the key's own
	 * options, the top-level "<view>-display" parameter, then the calculator's "<view>-display"
	 * and "<field>-display" objects.
	 */
	private static void calculateFinalDisplayOptions(FieldKey fieldKey, Map<String, JsonElement> allParameters, JsonElement calculatorParameters) {
		DisplayOptionsBuilder displayBuilder = new DisplayOptionsBuilder();
		
		String fieldName = fieldKey.getFieldName();
		// Used when the key carries no display options; otherwise the key's own view name is used.
		String viewName = "detailPrimary";
		if (fieldKey.getDisplayOptions() != null) {
			viewName = fieldKey.getDisplayOptions().getView();
			displayBuilder.addOverride(fieldKey.getDisplayOptions());
		}

		displayBuilder.addOverride(allParameters.get(viewName + DISPLAY_POSTFIX));
		if (calculatorParameters != null && calculatorParameters.isJsonObject()) {
			// getAsJsonObject on a missing member yields null here; addOverride is given it the
			// same way as the possibly missing value from allParameters above.
			displayBuilder.addOverride(calculatorParameters.getAsJsonObject().getAsJsonObject(viewName + DISPLAY_POSTFIX));
			displayBuilder.addOverride(calculatorParameters.getAsJsonObject().getAsJsonObject(fieldName + DISPLAY_POSTFIX));
		}
		
		fieldKey.setFinalDisplayOptions(displayBuilder.calculateDisplayOptions(viewName));
	}
	
	/*
	 * Creates the task that calculates the post-process fields for each field key.
	 */
	private Callable<Void> getPostprocessTask(final String pluginFieldName, final Set<FieldKey> fieldKeys, 
		final List<PostProcessBatchProvider> postProcessProviders, final URI baseUri, final int level) throws InterruptedException, ExecutionException {
		
		return () -> {
			for (FieldKey fieldKey : fieldKeys) {
				// Collects this key's inputs across all providers; batch.setResults below hands
				// the computed rows back to those providers.
				BatchList<PostProcessMolecule, BatchResultSet, FieldKey> batch = BatchList.create(fieldKey, postProcessProviders);
				List<PostProcessMolecule> input = batch.getInputs();
				
				List<ChMolecule> molecules = Lists.transform(input, PostProcessMolecule.toMolecule());

				FieldMapperContext context = new FieldMapperContext(baseUri, null);
				// For example plugin field "calculated" and key name "x" give "calculated.x"; a
				// null key name gives just "calculated".
				String fieldId = pluginFieldName + (fieldKey.getFieldName() == null ? "" : "." + fieldKey.getFieldName());
				FieldCalculatorContext calculators = getCalculators(fieldKey.getFinalDisplayOptions(), context);
				// Recursion: post-processing stays on and the level rises, so nested plugins are
				// handled the same way and log at debug.
				FieldMapperResult postProcessResult = calculateFields(molecules, calculators, true, level + 1, fieldId);
				
				// Construct a BatchResultSet for each postprocsed molecule with headers corresponding to the postprocess task.
				int index = 0;
				for (PostProcessMolecule postProcessMolecule : input) {
					// Copied for each molecule because extra headers from that molecule are merged
					// in; the same map is stored under "headers", so the later putAll shows up
					// there.
					Map<String, HeaderInfo> headers = new LinkedHashMap<>(postProcessResult.getHeaders());
					BatchResultSet data = new BatchResultSet();
					data.put(HEADERS_KEY, new BatchResult<>(headers));
					data.putAll(postProcessResult.getData().get(index));
					if (postProcessMolecule.getAdditional() != null) {
						headers.putAll(postProcessMolecule.getAdditional().getHeaders());
						for (Map.Entry<String, BatchResult<?>> entry : postProcessMolecule.getAdditional().entrySet()) {
							// The extra data's own headers entry is skipped so it cannot replace
							// the merged header map.
							if (entry.getKey().equals(HEADERS_KEY)) {
								continue;
							}
							data.put(entry.getKey(), entry.getValue());
						}
					}
					// The enriched row replaces the plain one at the same index, keeping the order
					// of inputs.
					postProcessResult.getData().set(index, data);
					++index;
				} // end postProcessed mols
				batch.setResults(postProcessResult.getData());
			} // end field keys
			
			return null;
		};
	}
	
	@Override
	public List<BatchResult<ChMolecule>> filterMolecules(List<ChMolecule> mols, List<StructureFilter> structureFilters) throws Exception {
		
		// No filters: each molecule is just wrapped as a successful result.
		if (structureFilters == null || structureFilters.isEmpty()) {
			return SimpleBatchMaker.makeBatchResult(mols);
		}
		AbstractMolConverterChain filterChain = molConverterFactory.newConverterChain();
		for (StructureFilter filter : structureFilters) {
			if (filter == null) {
				// Null entries are skipped, so a list of only nulls gives an empty chain that is
				// still run.
				continue; // Support nulls in the list
			}
			filterChain.addConverter(filter.getFilter(), filter.getParameters());
		}
		
		List<BatchResult<ChMolecule>> result;
		// Several molecules are filtered concurrently on the partition executor; copying the
		// buffered iterable drains it in input order.
		if (mols.size() > 1) {
			OrderedProcessor<ChMolecule, ChMolecule, String> orderedProcessor = 
				processorFactory.newProcessor(partitionExecutor, filterChain.getProcessor());
				
			// Buffered list is used here without context
			Iterable<BatchResult<ChMolecule>> bufferedBatch = orderedProcessor.createBufferedProcessorBatch(mols, null);
				
			result = ImmutableList.copyOf(bufferedBatch);
		} else if (mols.size() == 1) {
				
			// No concurrency needed!
			BatchResult<ChMolecule> singleResult;
			try {
				singleResult = new BatchResult<>(
					filterChain.getProcessor().process(Iterables.getOnlyElement(mols), null)
				);
			} catch (Exception e) {
				// A failed conversion becomes an error result for that molecule rather than an
				// exception from this method.
				singleResult = new BatchResult<>(e);
			}

			result = ImmutableList.of(singleResult);
		} else {
			// no mols
			result = ImmutableList.of();
		}
		
		return result;
	}

	@Override
	public FieldCalculatorFactory getCalculatorFactory() {
		return calculatorFactory;
	}

	/**
	 * Must be called before afterPropertiesSet, which rejects a null factory.
	 */
	public void setCalculatorFactory(FieldCalculatorFactory calculatorFactory) {
		this.calculatorFactory = calculatorFactory;
	}

	@Override
	public Map<String, FieldCalculatorSet> getCalculatorSets() {
		return contextFactory.getCalculatorSets();
	}
}
