/*
 * Checks that DisplayOptionsBuilder folds its overrides in order, with each later one replacing
 * the fields it sets.
 */
package beldetia.jchem.ws2base.mapping;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2common.dto.DisplayOptions;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;

public class DisplayOptionsBuilderTest {

    @Test
    public void laterOverridesWinNullsAreSkippedAndViewNameFillsIn() {
        DisplayOptions base = new DisplayOptions("detailSecondary");
        base.getInclude().add("a");
        base.getExclude().add("x");
        DisplayOptionsBuilder builder = new DisplayOptionsBuilder();
        // With no overrides the view comes from the argument.
        assertEquals("detailPrimary", builder.calculateDisplayOptions("detailPrimary").getView());
        builder.addOverride(JsonParser.parseString("{\"include\":[\"b\"]}"));
        // An override that leaves the view unset still lets the argument fill it in.
        assertEquals("detailPrimary", builder.calculateDisplayOptions("detailPrimary").getView());
        builder.addOverride(base);
        // A null override is skipped without changing the result.
        builder.addOverride((JsonElement) null);
        builder.addOverride(JsonParser.parseString("{\"include\":[\"c\"],\"view\":\"structure\"}"));
        DisplayOptions result = builder.calculateDisplayOptions("detailPrimary");
        assertEquals("structure", result.getView());
        // Include is replaced, not merged: the last override gives [c], not [a, b, c].
        assertEquals("[c]", result.getInclude().toString());
        // No later override sets exclude, so the one from base survives.
        assertEquals("[x]", result.getExclude().toString());
    }
}
