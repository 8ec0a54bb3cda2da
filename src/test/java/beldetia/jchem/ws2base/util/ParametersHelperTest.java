package beldetia.jchem.ws2base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParametersHelperTest {

    /** As a checker's array parameter is listed: its default value and its field's class. */
    @Test
    public void arrayClassesAreDescribedAsArrays() {
        assertEquals("STRING", ParametersHelper.getSchema(new String[] {"a"}, String[].class).getAsJsonObject()
                .getAsJsonObject("$elementType").get("$type").getAsString());
        assertEquals("BASE_64_BINARY", ParametersHelper.getSchema(null, byte[].class).getAsJsonObject()
                .get("$type").getAsString());
    }
}
