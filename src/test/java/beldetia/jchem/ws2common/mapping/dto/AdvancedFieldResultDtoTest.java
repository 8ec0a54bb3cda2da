/*
 * Checks how WsGsonBuilder's Gson writes an AdvancedFieldResult and how post-process batch items
 * fill a field's result. Plain values are written as a headers object plus one member per field.
 * Molecules added with addPostProcessData get batch items grouped by field name and display
 * options, and the values set on those items become the field's result.
 */
package beldetia.jchem.ws2common.mapping.dto;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldKey;
import beldetia.jchem.ws2base.mapping.dto.PostProcessBatchItem;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.beldetia.connect.common.dto.BatchResult;

import java.util.Arrays;

import org.junit.Test;

public class AdvancedFieldResultDtoTest {

    @Test
    public void valuesAreWrittenWithTheirHeaders() {
        AdvancedFieldResult result = new AdvancedFieldResult();
        result.put("formula", "C2H6O", FieldType.TEXT);
        // Given the extra true, the value is written as a one-element array, as the expected JSON
        // shows for composition.
        result.put("composition", "C (52.14%)", FieldType.TEXT, true);

        // Headers come first, in insertion order. Each names its field, its type and CALCULATOR as
        // source, followed by the values.
        assertEquals("{\"headers\":{"
                + "\"formula\":{\"name\":\"formula\",\"type\":\"TEXT\",\"source\":\"CALCULATOR\"},"
                + "\"composition\":{\"name\":\"composition\",\"type\":\"TEXT\",\"source\":\"CALCULATOR\"}},"
                + "\"formula\":\"C2H6O\",\"composition\":[\"C (52.14%)\"]}",
                WsGsonBuilder.getGson().toJson(result));
    }

    @Test
    public void moleculesOfOneFieldWithTwoDisplayOptionsKeepTheirSlots() {
        AdvancedFieldResult result = new AdvancedFieldResult();
        result.addPostProcessData("m", new ChMolecule("C", "smiles"), new DisplayOptions("a"), false);
        result.addPostProcessData("m", new ChMolecule("N", "smiles"), new DisplayOptions("b"), false);
        BatchResultSet first = new BatchResultSet();
        first.put("v", new BatchResult<>(1));
        BatchResultSet second = new BatchResultSet();
        second.put("v", new BatchResult<>(2));
        // Each display option has its own FieldKey, so each molecule is item 0 of its own list.
        result.getBatchItems().get(new FieldKey("m", new DisplayOptions("a"))).get(0).set(first);
        result.getBatchItems().get(new FieldKey("m", new DisplayOptions("b"))).get(0).set(second);
        // Results from both keys come back as one list, in adding order: a's first, then b's.
        assertEquals(Arrays.asList(first, second), result.get("m").getResult());

        // A lone molecule's result replaces the list, also when a result shared by two rows is set twice.
        result.addPostProcessData("s", new ChMolecule("O", "smiles"), false);
        // Added without display options, the molecule's FieldKey holds null for them.
        PostProcessBatchItem item = result.getBatchItems().get(new FieldKey("s", null)).get(0);
        item.set(first);
        item.set(second);
        assertEquals(second, result.get("s").getResult());
    }
}
