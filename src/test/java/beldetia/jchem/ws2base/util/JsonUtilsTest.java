/*
 * Checks that JsonUtils.merge joins nested objects key by key, with the second argument's values
 * winning.
 */
package beldetia.jchem.ws2base.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void mergeKeepsTargetKeysAndLetsTheSourceWin() {
        // a.x from the target and a.y from the source meet in one object. b becomes 5, and c,
        // absent from the source, stays [1].
        assertEquals(JsonParser.parseString("{\"a\":{\"x\":1,\"y\":3},\"b\":5,\"c\":[1]}"),
                JsonUtils.merge(JsonParser.parseString("{\"a\":{\"x\":1},\"b\":2,\"c\":[1]}"),
                        JsonParser.parseString("{\"a\":{\"y\":3},\"b\":5}")));
    }
}
