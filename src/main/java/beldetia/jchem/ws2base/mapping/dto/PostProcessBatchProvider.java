/*
 * Provider type for post-process batch items, grouped under field keys.
 */
package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2base.util.BatchList;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;

public interface PostProcessBatchProvider extends BatchList.BatchItemProvider<PostProcessMolecule, BatchResultSet, FieldKey> {}
