package beldetia.jchem.ws2base.restservices.v0;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class UtilServiceImplTest {

    @Test
    public void testStreamsAJsonArrayOfThirtyObjects() throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        new UtilServiceImpl().test().write(output);

        JsonArray array = JsonParser.parseString(new String(output.toByteArray(), StandardCharsets.UTF_8)).getAsJsonArray();
        assertEquals(30, array.size());
        assertEquals("{\"name\":\"value29\"}", array.get(29).toString());
    }
}
