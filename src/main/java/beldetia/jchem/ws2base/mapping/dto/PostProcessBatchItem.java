/*
 * Batch item type that supplies a post-process molecule and receives a batch result set.
 */
package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2base.util.BatchList;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;

public interface PostProcessBatchItem extends BatchList.BatchItem<PostProcessMolecule, BatchResultSet> {}
