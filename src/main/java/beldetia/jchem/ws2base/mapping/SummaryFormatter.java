/*
 * Turns rows of strings into indented text with each column padded to the widest cell in that
 * column, for the timing summary log. The column widths are scanned first, then each row is
 * written with one line per row.
 */
package beldetia.jchem.ws2base.mapping;

import com.google.common.collect.Lists;

import java.util.List;

public class SummaryFormatter {

	/**
	 * Formats columnar text where columns are aligned to the same width
	 */
	static String format(List<String[]> summary) {
		List<Integer> colWidths = scanMaxWidths(summary);
		
		StringBuilder sb = new StringBuilder("\n");
		for (String[] row : summary) {
			sb.append("             ");
			for (int i = 0; i < row.length; i++) {
				// One space more than the gap to the widest cell, e.g. widths [2,3] and row
				// ["a","bbb"] give "a" plus two spaces.
				int spacerLength = colWidths.get(i) - row[i].length() + 1;
				sb.append(row[i]);
				if (i < row.length - 1) { // Add no spaces in the end						
					sb.append(getSpacer(spacerLength, " "));
				}
			}
			sb.append("\n");
		}
		
		
		
		return sb.toString();
	}
	
	private static List<Integer> scanMaxWidths(List<String[]> summary) {
		List<Integer> result = Lists.newArrayList();
		
		for (String[] row : summary) {
			for (int i = 0; i < row.length; i++) {
				int cellLength = row[i].length();
				// Rows may differ in length; a new column's width starts at the first cell that
				// reaches it.
				if (result.size() < i + 1) {
					result.add(cellLength);
				} else if (cellLength > result.get(i)) {
					result.set(i, cellLength);
				}
			}
		}
		
		
		return result;
	}
	
	private static String getSpacer(int length, String sequence) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(sequence);
		}
		return sb.toString();
	}
}
