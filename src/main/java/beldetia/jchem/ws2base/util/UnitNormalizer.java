/*
 * Turns a count in the smallest of an ordered list of units into a readable string by dividing by
 * per-step conversion factors. Each instance fixes at construction the units, a map from each unit
 * to its position, the factor from each unit to the next, a string placed between number and unit,
 * and a number formatter. getFormatterResult does the climbing and wraps the result in a
 * FormatterResult. Its toString, getWholePart and getRemaining serve both the single-unit methods
 * and getFormattedValue2, which chains whole parts from the largest unit down. Preset instances
 * cover byte sizes and time spans.
 */
package beldetia.jchem.ws2base.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UnitNormalizer<T>{

	/**
	 * Prints at most two decimals with a dot separator whatever the default locale, so 316.7236
	 * becomes "316.72" and 90145.40 becomes "90145.4".
	 */
	private static final NumberFormatter DEFAULT_NUMBER_FORMATTER = new NumberFormatter() {
		private DecimalFormat numberFormat;
		{
			try {
				numberFormat = new DecimalFormat("0.##", DecimalFormatSymbols
						.getInstance(Locale.ENGLISH));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public String format(Number number) {
			return numberFormat.format(number.doubleValue());
		}

	};
	/**
	 * Every step is 1024, so 324325 gives "316.72KB" and 324523454325 stops at "302.24GB" once the
	 * value drops below 1024.
	 */
	public static final UnitNormalizer<String> FILE_SIZE_FORMATTER = new UnitNormalizer<>(new String[] {"B","KB","MB","GB","TB"}, 1024D);
	public static final UnitNormalizer<String> TIME_FORMATTER = new UnitNormalizer<>(new String[] {"millisec","sec","min","hour","day","year"}, new Double[]{1000D,60D,60D,24D,365D}," ");
	/**
	 * The smallest unit here is seconds, not milliseconds, so callers must pass seconds.
	 */
	public static final UnitNormalizer<String> TIME_FORMATTER_SHORT = new UnitNormalizer<>(new String[] {"s","m","h","d","y"}, new Double[]{60D,60D,24D,365D});
	public static final UnitNormalizer<String> TIME_FORMATTER_NANO = new UnitNormalizer<>(new String[] {"ns","\u03bcs","ms","s","m","h","d","y"}, new Double[]{1000D,1000D,1000D,60D,60D,24D,365D});
	/**
	 * The units are the TimeUnit constants in declaration order, nanoseconds through days, so the
	 * six factors link each adjacent pair.
	 */
	public static final UnitNormalizer<TimeUnit> TIME_FORMATTER_CONCURRENT = new UnitNormalizer<>(TimeUnit.values(),new Double[]{1000D,1000D,1000D,60D,60D,24D},
			" ");
	
	/**
	 * Prints sample outputs from the preset instances for each formatting mode.
	 */
	public static void main(String[] args) {
		System.out.println(FILE_SIZE_FORMATTER.getFormattedValue(324523454325L));
		System.out.println(FILE_SIZE_FORMATTER.getFormattedValue(324325L));
		System.out.println(TIME_FORMATTER.getFormattedValue2(324523454325L));
		System.out.println(TIME_FORMATTER.getFormattedValue2Limit(324523454325L,"hour"));
		System.out.println(TIME_FORMATTER.getFormattedValue2Limit(324523454325L,"day"));
		System.out.println(TIME_FORMATTER.getFormattedValue2Limit(324523454325L,"year"));
		
		System.out.println(TIME_FORMATTER_SHORT.getFormattedValue(324523454L, "h"));
		System.out.println(TIME_FORMATTER_SHORT.getFormattedValue(324523454L, "d"));		
		System.out.println(TIME_FORMATTER_SHORT.getFormattedValue2(324523454L,""));
		System.out.println(TIME_FORMATTER_SHORT.getFormattedValue(324523454L));
		System.out.println(TIME_FORMATTER_SHORT.getFormattedValue(324523454L, "y"));
		
		System.out.println(TIME_FORMATTER_NANO.getFormattedValue(23124L));
		
		TimeUnit unit = TimeUnit.HOURS;
		double convertedValue = TIME_FORMATTER_CONCURRENT.convertValue(341341234214214L,unit);
		System.out.println(convertedValue+" "+unit);
		System.out.println(TIME_FORMATTER_CONCURRENT.getFormattedValue2Limit(341341234214214L,TimeUnit.MINUTES));
	}

	public UnitNormalizer(T[] units, Double unitBase) {
		this(units, unitBase, DEFAULT_NUMBER_FORMATTER);
	}

	public UnitNormalizer(T[] units, Double unitBase, String unitSeparator) {
		this(units, unitBase, unitSeparator, DEFAULT_NUMBER_FORMATTER);
	}

	public UnitNormalizer(T[] units, Double unitBase,
			NumberFormatter numberFormatter) {
		this(units, unitBase, "", numberFormatter);
	}

	/**
	 * Repeats one base for every unit. The last slot is not divided by when climbing with limit 0,
	 * because the loop breaks on reaching the largest unit first.
	 */
	public UnitNormalizer(T[] units, Double unitBase, String unitSeparator,
			NumberFormatter numberFormatter) {
		this.units = units;
		indexUnits(units);
		unitConversions = new Double[units.length];
		for (int i = 0; i < units.length; i++) {
			unitConversions[i] = unitBase;
		}
		this.unitSeparator = unitSeparator;
		this.numberFormatter = numberFormatter;
	}

	public UnitNormalizer(T[] units, Double[] unitConversions) {
		this(units, unitConversions, DEFAULT_NUMBER_FORMATTER);
	}

	public UnitNormalizer(T[] units, Double[] unitConversions,
			String unitSeparator) {
		this(units, unitConversions, unitSeparator, DEFAULT_NUMBER_FORMATTER);
	}

	public UnitNormalizer(T[] units, Double[] unitConversions,
			NumberFormatter numberFormatter) {
		this(units, unitConversions, "", numberFormatter);
	}

	/**
	 * unitConversions[i] turns units[i] into units[i+1], so it normally has one entry fewer than
	 * units; a shorter array stops the climb at the last unit it covers.
	 */
	public UnitNormalizer(T[] units, Double[] unitConversions,
			String unitSeparator, NumberFormatter numberFormatter) {
		this.units = units;
		indexUnits(units);
		this.unitConversions = unitConversions;
		this.unitSeparator = unitSeparator;
		this.numberFormatter = numberFormatter;
	}

	private void indexUnits(T[] units) {
		for (int i = 0; i < units.length; i++) {
			unitIndex.put(units[i], i);
		}

	}
	private final T[] units;
	/**
	 * Turns a unit argument into a position for computing limits; a duplicate unit keeps its last
	 * position because put overwrites.
	 */
	private final Map<T, Integer> unitIndex = new HashMap<T, Integer>();
	private final Double[] unitConversions;
	private final NumberFormatter numberFormatter;
	private final String unitSeparator;

	/**
	 * Holds the value scaled to units[order] together with the original count, so the remainder
	 * can be rebuilt; order -1 marks an empty unit list.
	 */
	private class FormatterResult{
		private long originalValue;
		private Double value;
		private int order;

		public FormatterResult(Double value, int order, long originalValue) {
			this.value = value;
			this.order = order;
			this.originalValue = originalValue;
		}
		
		@Override
		public String toString() {
			if (order < 0){
				return Long.toString(originalValue);
			}
			return new StringBuilder().append(numberFormatter.format(value))
					.append(unitSeparator).append(units[order]).toString();
		}
		/**
		 * Truncates rather than rounds, so 1.5 min prints as "1 min" and the half is left to
		 * getRemaining.
		 */
		public String getWholePart () {
			if (order < 0){
				return Long.toString(originalValue);
			}
			return new StringBuilder().append(Long.toString(value.longValue())).append(unitSeparator).append(units[order]).toString();
		}
		/**
		 * Multiplies the factors below order to find how many smallest units the whole part
		 * covers, then subtracts. For example, 90000 ms climbs to 1.5 min, the multiplier is
		 * 1000*60, and 30000 ms remain. Order 0 means the value never left the smallest unit.
		 */
		public long getRemaining(){
			if (order <= 0) return 0;
			long multiplicator = 1;
			for (int i=0; i < order; i++){
				multiplicator*=unitConversions[i].longValue();
			}
			return originalValue - value.longValue()*multiplicator;
		}
		protected Double getValue(){
			return value;
		}
	}
	/**
	 * Renders only the scaled number; the caller appends the separator and unit name.
	 */
	public interface NumberFormatter {
		String format(Number number);
	}

	private FormatterResult getFormatterResult(long valueInSmallestUnits, int limit) {
		// With no units nothing can be scaled, so order -1 makes the result print the raw count.
		if (units.length == 0)
			return new FormatterResult((double) valueInSmallestUnits,-1,valueInSmallestUnits);
		int order = 0;
		Double value = (double) valueInSmallestUnits;
		// climb to larger units while the value fits, stopping at the unit given by limit (counted from the largest)
		while (order <= units.length && order < unitConversions.length
				&& value >= unitConversions[order]) {
			// limit caps the unit rather than forcing it. TIME_FORMATTER_SHORT with "h" gives
			// limit 2, so 324523454 s stops at position 2 as 90145.4h, while a count below 3600
			// stays in m or s.
			if (order == units.length - limit - 1) break;
			value = value / unitConversions[order++];
		}
		return new FormatterResult(value, order,valueInSmallestUnits);
	}

	public String getFormattedValue(long valueInSmallestUnits) {
		return getFormatterResult(valueInSmallestUnits,0).toString();
	}
	public Double convertValue(long valueInSmallestUnits) {
		return getFormatterResult(valueInSmallestUnits,0).getValue();
	}
	public String getFormattedValue(long valueInSmallestUnits, T unit) {
		if (!unitIndex.containsKey(unit))
			throw new IllegalArgumentException("No such unit defined: " + unit);
		// The unit becomes a limit that makes it the largest allowed unit.
		return getFormatterResult(valueInSmallestUnits, units.length - unitIndex.get(unit)-1).toString();
	}
	public Double convertValue(long valueInSmallestUnits, T unit) {
		if (!unitIndex.containsKey(unit))
			throw new IllegalArgumentException("No such unit defined: " + unit);
		return getFormatterResult(valueInSmallestUnits, units.length - unitIndex.get(unit)-1).getValue();
	}	
	
	/**
	 * A limit of units.length filters nothing, so every part is printed, separated by a space.
	 */
	public String getFormattedValue2(long valueInSmallestUnits){
		return getFormattedValue2Limit(valueInSmallestUnits,units.length);
	}
	public String getFormattedValue2(long valueInSmallestUnits, String separator){
		return getFormattedValue2(valueInSmallestUnits,units.length,separator);
	}
	
	public String getFormattedValue2Limit(long valueInSmallestUnits,T limitUnit){
		if (!unitIndex.containsKey(limitUnit))
			throw new IllegalArgumentException("No such unit defined: " + limitUnit);
		// Every part below limitUnit is dropped except the leading one, which always prints. With
		// TIME_FORMATTER and "hour" (position 3 of 6) the limit is 2, so only hour, day and year
		// parts follow the leading one.
		return getFormattedValue2(valueInSmallestUnits,units.length - unitIndex.get(limitUnit)-1," ");
	}
	private String getFormattedValue2Limit(long valueInSmallestUnits,int limit){
		return getFormattedValue2(valueInSmallestUnits,limit," ");
	}
	/**
	 * The climb itself always uses limit 0. Here limit only filters which parts print, and
	 * separator goes between parts while unitSeparator stays between number and unit.
	 */
	public String getFormattedValue2(long valueInSmallestUnits, int limit,  String separator){
		FormatterResult fr = null;
		List<FormatterResult> results = new ArrayList<FormatterResult>();
		fr = getFormatterResult(valueInSmallestUnits,0);
		// Each remainder is climbed again from the smallest unit, so units with a zero count are
		// skipped: 1 hour and 5 sec prints as "1 hour 5 sec". The part left when the loop exits is
		// appended after it.
		while (fr.getRemaining()!=0){
			results.add(fr);
			fr = getFormatterResult(fr.getRemaining(),0);
		}
		results.add(fr);
		StringBuilder sb = new StringBuilder();

		for (int i=0; i < results.size(); i++){
			if (i==0){
				sb.append(results.get(i).getWholePart());
			} else {
				// Parts more than limit orders below the largest unit are dropped; with limit =
				// units.length nothing is dropped.
				if (units.length - 1 - results.get(i).order > limit) continue;
				sb.append(separator).append(results.get(i).getWholePart());
				
			}			
		}		
		return sb.toString();
	}
}
