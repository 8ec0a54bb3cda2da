/*
 * Extends the String-to-Object map with two operations over header-info maps: one feeds an
 * AdditionalDataProcessor, one returns a label mapping.
 */
package beldetia.jchem.ws2base.dto;

import beldetia.jchem.ws2common.dto.HeaderInfo;

import java.util.Map;

public interface StructureProperties extends Map<String, Object> {
    void process(Map<String, HeaderInfo> headerInfos, AdditionalDataProcessor processor);

    Map<String, HeaderInfo> getAdditionalDataLabelMapping(Map<String, HeaderInfo> selectedHeaderInfos);

}
