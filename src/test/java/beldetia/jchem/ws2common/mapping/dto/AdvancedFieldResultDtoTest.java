package beldetia.jchem.ws2common.mapping.dto;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import org.junit.Test;

public class AdvancedFieldResultDtoTest {

    @Test
    public void valuesAreWrittenWithTheirHeaders() {
        AdvancedFieldResult result = new AdvancedFieldResult();
        result.put("formula", "C2H6O", FieldType.TEXT);
        result.put("composition", "C (52.14%)", FieldType.TEXT, true);

        assertEquals("{\"headers\":{"
                + "\"formula\":{\"name\":\"formula\",\"type\":\"TEXT\",\"source\":\"CALCULATOR\"},"
                + "\"composition\":{\"name\":\"composition\",\"type\":\"TEXT\",\"source\":\"CALCULATOR\"}},"
                + "\"formula\":\"C2H6O\",\"composition\":[\"C (52.14%)\"]}",
                WsGsonBuilder.getGson().toJson(result));
    }
}
