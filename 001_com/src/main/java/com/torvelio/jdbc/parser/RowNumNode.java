/*
 * Holds the row range of a ROWNUM condition: isInRange selects rows, and isPastRange tells a scan
 * it can stop.
 */
package com.torvelio.jdbc.parser;

/**
 * The row range of a ROWNUM condition: rows startIndex to endIndex, counted from 1 and both
 * included. An endIndex of 0 leaves the range open at the end.
 */
public class RowNumNode {

	private int startIndex;
	private int endIndex;

	public RowNumNode(int startIndex, int endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * True when the 1-based row number lies in the range.
	 */
	public boolean isInRange(int rowNumber) {
		return rowNumber >= startIndex && (endIndex == 0 || rowNumber <= endIndex);
	}

	/**
	 * True when no row after rowNumber can be in the range.
	 */
	public boolean isPastRange(int rowNumber) {
		// With start 3 and end 5, rows 3 to 5 are in range and row 5 is already past it; an end of
		// 0 is never past.
		return endIndex != 0 && rowNumber >= endIndex;
	}
}
