package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Map.Entry;

/**
 * Contains information needed to reconstruct list of field calculators for
 * re-use in another mapping process: the display options, the {@link FieldMapperContext}
 * and the field calculators of the mapping process.
 */
public class FieldCalculatorContext {
	
	/**
	 * Contains all available information on the display settings. 
	 */
	private DisplayOptions displayOptions;
	/**
	 * Based on URI information of the original incoming request. 
	 */
	private FieldMapperContext context;
	/**
	 * Contains the field calculators of this mapping process, keyed by field name.
	 * The order of the keys preserves the order of the calculators in the field calculator chain.
	 */
	private Map<String, FieldCalculator<?,ChMolecule>> finalCalculators = Maps.newLinkedHashMap();
	
	/**
	 * @return - {@link DisplayOptions} instance contained in this context.
	 */
	public DisplayOptions getDisplayOptions() {
		return displayOptions;
	}

	/**
	 * @param displayOptions : {@link DisplayOptions} instance contained in this context.
	 */
	public void setDisplayOptions(DisplayOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	/**
	 * @return - {@link FieldMapperContext} instance contained in this context.
	 */
	public FieldMapperContext getContext() {
		return context;
	}

	/**
	 * @param context : {@link FieldMapperContext} instance contained in this context.
	 */
	public void setContext(FieldMapperContext context) {
		this.context = context;
	}

	/**
	 * @return - Map of the {@link FieldCalculator} objects of a mapping process, keyed by field name.
	 */
	public Map<String, FieldCalculator<?, ChMolecule>> getFinalCalculators() {
		// Returns the live map, so changes made to it alter this context.
		return finalCalculators;
	}

	/**
	 * @param finalCalculators Map of the {@link FieldCalculator} objects of a mapping process, keyed by field name.
	 */
	public void setFinalCalculators(Map<String, FieldCalculator<?, ChMolecule>> finalCalculators) {
		this.finalCalculators = finalCalculators;
	}

	/**
	 * Returns the header info objects of all the {@link FieldCalculator} objects
	 * contained in the {@link FieldCalculatorContext} instance. If a calculator in the chain
	 * does not have a header info object (if it is null), it is ignored. The field names of the
	 * calculators are used as keys in the returned map, and each {@link HeaderInfo} instance name
	 * is set to this value.
	 * @param includeProcessed whether header infos with source {@link FieldSource#PROCESS} are included
	 * @return Map of the returned header info objects of the {@link FieldCalculator} instances, in the same
	 * order as the calculators are stored.
	 */
	public Map<String, HeaderInfo> getHeaderInfos(boolean includeProcessed) {
		// Output order follows finalCalculators. It matches chain order only while that map keeps
		// insertion order, and setFinalCalculators can replace it with any map.
		Map<String, HeaderInfo> headerInfos = Maps.newLinkedHashMap();
		for (Entry<String, ? extends FieldCalculator<?, ChMolecule>> entry : finalCalculators.entrySet()) {
			String fieldName = entry.getKey();
			FieldCalculator<?, ChMolecule> fieldCalculator = entry.getValue();
			// context is null if setContext was never called, and it is passed on as is.
			HeaderInfo hi = fieldCalculator.getHeaderInfo(this.context);
			// A null source never counts as PROCESS, so such header infos are always kept.
			if(hi == null || (!includeProcessed && hi.getSource() != null && hi.getSource().equals(FieldSource.PROCESS))) {
				continue;
			} else {
				// Sets the name on the returned object itself, so a calculator that returns a
				// shared instance sees the rename.
				hi.setName(fieldName);
				headerInfos.put(fieldName, hi);
			}
		}
		return headerInfos;
	}
}
