package com.bratevel.reader.a;

/**
 * Whole numbers from min to max, both included, for a {@link com.bratevel.reader.view.WheelView}.
 */
public class NumericWheelAdapter {

	private final int min;
	private final int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		// min 1 and max 12 give 12 items; a min above max gives 0, never a negative count.
		return Math.max(0, max - min + 1);
	}

	/**
	 * Returns min + index as text, or null when the index is out of range.
	 */
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(min + index);
	}
}
