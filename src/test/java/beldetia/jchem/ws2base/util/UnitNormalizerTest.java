/*
 * Checks UnitNormalizer's file-size and short time formatters, which scale a value by its
 * magnitude unless a unit is named in the call.
 */
package beldetia.jchem.ws2base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitNormalizerTest {

	@Test
	public void fileSizeScalesToTheLargestWholeUnit() {
		// 324325 / 1024 = 316.72 after rounding, which is below 1024, so KB is the largest unit
		// that still gives a whole count.
		assertEquals("316.72KB", UnitNormalizer.FILE_SIZE_FORMATTER.getFormattedValue(324325L));
	}

	@Test
	public void shortTimeFormatterCountsSeconds() {
		assertEquals("1h", UnitNormalizer.TIME_FORMATTER_SHORT.getFormattedValue(3600L));
	}

	@Test
	public void theSmallestUnitKeepsTheValueInIt() {
		assertEquals("3600s", UnitNormalizer.TIME_FORMATTER_SHORT.getFormattedValue(3600L, "s"));
		// With "B" named, 2^50 bytes is printed in bytes instead of being scaled up.
		assertEquals("1125899906842624B", UnitNormalizer.FILE_SIZE_FORMATTER.getFormattedValue(1L << 50, "B"));
	}
}
