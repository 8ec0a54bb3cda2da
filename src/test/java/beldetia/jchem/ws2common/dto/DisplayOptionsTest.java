/*
 * Checks that two DisplayOptions made from one string count as equal in a FieldKey, so molecules
 * added for one field share one batch-item list. It also checks that the field's result lists
 * their results in the order added, not the order set.
 */
package beldetia.jchem.ws2common.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldKey;
import beldetia.jchem.ws2base.mapping.dto.PostProcessBatchItem;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;

import java.util.List;

import org.junit.Test;

public class DisplayOptionsTest {

    @Test
    public void equalOptionsGroupPostProcessItemsInOrder() {
        AdvancedFieldResult result = new AdvancedFieldResult();
        result.addPostProcessData("fused", new ChMolecule("CCO", "smiles"), new DisplayOptions("detailPrimary3D"), true);
        result.addPostProcessData("fused", new ChMolecule("CCN", "smiles"), new DisplayOptions("detailPrimary3D"), true);

        // A fresh DisplayOptions finds the list, which works only if equal options give an equal
        // FieldKey.
        List<PostProcessBatchItem> items = result.getBatchItems().get(new FieldKey("fused", new DisplayOptions("detailPrimary3D")));
        BatchResultSet first = new BatchResultSet();
        BatchResultSet second = new BatchResultSet();
        // Items are set in reverse to show that each result's slot comes from its item, not from
        // when it was set.
        items.get(1).set(second);
        items.get(0).set(first);

        List<?> fused = (List<?>) result.get("fused").getResult();
        assertEquals(2, fused.size());
        // assertSame checks that the result list holds the very BatchResultSet objects set on the
        // items.
        assertSame(first, fused.get(0));
        assertSame(second, fused.get(1));
    }
}
