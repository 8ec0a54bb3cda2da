package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.mapping.dto.AdvancedFieldResultDto;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;
import beldetia.struc.Molecule;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.MultimapBuilder;

import java.util.List;

public class AdvancedFieldResult extends AdvancedFieldResultDto implements PostProcessBatchProvider {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Items are grouped by field name plus display options. Being transient, the map is not
	 * serialized, and a deserialized instance holds null here.
	 */
	private transient ListMultimap<FieldKey, PostProcessBatchItem> batchItemMap = MultimapBuilder.hashKeys().arrayListValues().build();
	
	public void addPostProcessData(final String fieldName, final Molecule molecule, final boolean forceList) {
		addPostProcessData(fieldName, molecule, null, null, forceList);
	}
	
	public void addPostProcessData(final String fieldName, final ChMolecule molecule, final boolean forceList) {
		addPostProcessData(fieldName, molecule, null, null, forceList);
	}
	
	public void addPostProcessData(final String fieldName, final Molecule molecule, final DisplayOptions displayOptions, final boolean forceList) {
		addPostProcessData(fieldName, molecule, displayOptions, null, forceList);
	}
	
	public void addPostProcessData(final String fieldName, final ChMolecule molecule, final DisplayOptions displayOptions, final boolean forceList) {
		addPostProcessData(fieldName, molecule, displayOptions, null, forceList);
	}
	
	public void addPostProcessData(final String fieldName, final Molecule molecule, final AdvancedFieldResult additional, final boolean forceList) {
		addPostProcessData(fieldName, molecule, null, additional, forceList);
	}
	
	public void addPostProcessData(final String fieldName, final Molecule molecule, final DisplayOptions displayOptions, final AdvancedFieldResult additional, final boolean forceList) {
		addPostProcessData(fieldName, new ChMolecule(molecule), displayOptions, additional, forceList);
	}
	
	private void addPostProcessData(final String fieldName, final ChMolecule molecule, final DisplayOptions displayOptions, final AdvancedFieldResult additional, final boolean forceList) {
		// For a named field, a list is created on first use, and a null slot is appended to
		// reserve the place that set() fills later.
		if (fieldName != null && !containsKey(fieldName)) {
			put(fieldName, Lists.<BatchResultSet>newArrayList(), FieldType.MOLECULE, forceList);
		}
		if (fieldName != null) {
			((List<BatchResultSet>)get(fieldName).getResult()).add(null);
		}
		final FieldKey fieldKey = new FieldKey(fieldName, displayOptions);
		// The index is the molecule's slot in the field's list, whatever its display options; without
		// a field name, the number of items already under this key. For example, the third molecule
		// added for a field gets index 2.
		int index = itemCount(fieldKey);
		batchItemMap.put(fieldKey, new AbstractPostProcessBatchItem<Integer>(index) {

			@Override
			public PostProcessMolecule get() {
				return new PostProcessMolecule(molecule, additional);
			}

			@Override
			public void set(final BatchResultSet result) {
				// The item count of the field (of the key without a field name) is read when the
				// result arrives, so all items must be added before any result is set. A lone item
				// without forceList replaces the list with the result itself; with a null field
				// name it merges the result's entries into this object instead.
				if (itemCount(fieldKey) == 1 && !forceList) {
					if (fieldName == null) {
						AdvancedFieldResult.this.putAll(result);
					} else {
						AdvancedFieldResult.this.put(fieldName, result, FieldType.MOLECULE, forceList);
					}
				} else {
					((List<BatchResultSet>)AdvancedFieldResult.this.get(fieldName).getResult()).set(getItemContext(), result);
				}
			}
			
		});
	}
	
	/**
	 * Counts the items added for the key's field under any display options; without a field name,
	 * the items under the key. The field's own value is not read, as a lone item's result replaces
	 * the list.
	 */
	private int itemCount(final FieldKey fieldKey) {
		if (fieldKey.getFieldName() == null) {
			return batchItemMap.get(fieldKey).size();
		}
		int size = 0;
		for (FieldKey key : batchItemMap.keys()) {
			if (fieldKey.getFieldName().equals(key.getFieldName())) {
				size++;
			}
		}
		return size;
	}

	@Override
	public ListMultimap<FieldKey, PostProcessBatchItem> getBatchItems() {
		return batchItemMap;
	}

}
