/*
 * Checks that DataTypeUtils.getValue parses a string into the class it is asked for. It also
 * checks that the one-argument form, which guesses the type, yields a Double for an integer beyond
 * int range.
 */
package beldetia.jchem.ws2base.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

public class DataTypeUtilsTest {

    @Test
    public void alternativeClassesParseAsTheRequestedClass() {
        assertEquals(Long.valueOf(5), DataTypeUtils.getValue("5", Long.class));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so this shows that Long parsing
        // keeps values past int range.
        assertEquals(Long.valueOf(3000000000L), DataTypeUtils.getValue("3000000000", Long.class));
        assertEquals(new BigDecimal("1.5"), DataTypeUtils.getValue("1.5", BigDecimal.class));
        // 1577934245000 ms after the epoch is 2020-01-02T03:04:05 UTC, so the trailing Z is read
        // as UTC.
        assertEquals(new Timestamp(1577934245000L), DataTypeUtils.getValue("2020-01-02T03:04:05Z", Timestamp.class));
        // Guessing still gives a Double for an integer beyond int range.
        assertEquals(3.0E9, DataTypeUtils.getValue("3000000000"));
    }
}
