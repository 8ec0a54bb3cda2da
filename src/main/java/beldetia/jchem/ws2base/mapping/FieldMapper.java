package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.calculatorset.FieldCalculatorSet;
import beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.StructureFilter;
import beldetia.jchem.ws2common.mapping.dto.FieldMapperResult;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

/**
 * Entry point for computing per-molecule field values. Results are positional: entry i of a
 * returned list, or row i of a FieldMapperResult, belongs to filtered input molecule i. A molecule
 * that fails alone is normally reported as an error BatchResult in its own slot rather than
 * aborting the batch. Structure filters run before any field is calculated. With doPostProcessing,
 * a calculator whose results provide post-process batches gets its nested fields calculated by
 * running this mapper again on the extracted molecules.
 */
public interface FieldMapper {

	/**
	 * Calculate all fields defined in the provided {@code calculators}. This method may return fields or additional
	 * information for fields which were not defined in the <code>calculators</code> parameter.
	 *
	 * @param input Input molecules
	 * @param calculators Calculator map - as calculators defined in {@link beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext}
	 * @param doPostProcessing If {@code true}, the plugin
	 *							{@link beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator}s will be
	 *							evaluated. See their implementation for details.
	 *
	 * @return {@code FieldMapperResult} instance
	 * @throws Exception
	 * 
	 * @see beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext
	 * @see beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator
	 */
	FieldMapperResult calculateFields(List<ChMolecule> input, final FieldCalculatorContext calculators, boolean doPostProcessing) throws Exception ;
	
	/**
	 * Calculate a specific field with the provided {@code fieldCalculator}.
	 *
	 * @param input Input molecules
	 * @param fieldCalculator Calculator instance 
	 * @param parameters Calculator parameters
	 * @param context Additional calculator context
	 * @param doPostProcessing If {@code true}, the plugin
	 *							{@link beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator}s will be
	 *							evaluated. See their implementation for details.
	 *
	 * @return Calculated values for the input molecules
	 * @throws Exception
	 * 
	 * @see beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext
	 * @see beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator
	 */
	<O, P> List<BatchResult<O>> calculateField(List<ChMolecule> input, final ParameterizedFieldCalculator<O, ChMolecule, P> fieldCalculator, JsonElement parameters, 
		FieldMapperContext context, boolean doPostProcessing) throws Exception;

	/**
	 * Calculate the field calculator map from on the given composite display options. See 
	 * {@link beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext} for details.
	 * 
	 * @param displayOptions Display options
	 * @param context Additional context 
	 * @return {@code FieldCalculatorContext} instance
	 * @throws Exception
	 * 
	 * @see beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext
	 */
	FieldCalculatorContext getCalculators(DisplayOptions displayOptions, FieldMapperContext context) throws Exception;

	/**
	 * List all public views of this field mapper. See {@link beldetia.jchem.ws2base.mapping.calculatorset.FieldCalculatorSet}
	 * for details.
	 * 
	 * @return List of view names.
	 */
	List<String> listViews();
	
	/**
	 * Get all calculator sets defined for this service. See {@link beldetia.jchem.ws2base.mapping.calculatorset.FieldCalculatorSet}
	 * for details.
	 */
	Map<String, FieldCalculatorSet> getCalculatorSets();

	/**
	 * Get field calcuator factory responsible for creating {@link beldetia.jchem.ws2base.mapping.iface.FieldCalculator}
	 * instances.
	 * 
	 * @return {@link FieldCalculatorFactory} instance
	 * @see beldetia.jchem.ws2base.mapping.iface.FieldCalculator
	 * @see FieldCalculatorFactory
	 */
	FieldCalculatorFactory getCalculatorFactory();

	/**
	 * Apply the given structure filters on the given input. The filters are {@link beldetia.jchem.ws2base.mapping.converters.MolConverter}s
	 * wrapped up in {@link beldetia.jchem.ws2common.dto.StructureFilter} instances in order to provide MolConverter
	 * plugin parameters as well.
	 * 
	 * @param mols Input molecules.
	 * @return Filtered molecules if any of their conversion failed, or else the same molecule instances.
	 * @throws Exception
	 */
	List<BatchResult<ChMolecule>> filterMolecules(List<ChMolecule> mols, List<StructureFilter> structureFilters) throws Exception;
}
