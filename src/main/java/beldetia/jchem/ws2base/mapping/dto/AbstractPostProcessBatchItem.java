/*
 * Base class for batch items that hand out a post-process molecule and take back a batch result
 * set, with a caller-defined context.
 */
package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2base.util.BatchList;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;

public abstract class AbstractPostProcessBatchItem<C> extends BatchList.AbstractBatchItem<PostProcessMolecule, BatchResultSet, C> implements PostProcessBatchItem {

	public AbstractPostProcessBatchItem(C itemContext) {
		super(itemContext);
	}
    
}
