/*
 * Supplies a wheel picker with the consecutive integers from minValue to maxValue inclusive. Each
 * item is optionally rendered through a String.format pattern.
 */
package com.calsavik.sx.adapter;

/**
 * 数字选择器适配器：从最小值到最大值的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;// 最小值
	private int maxValue;// 最大值
	private String format;// 格式，如"%02d"

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 0 to 59 gives 60 items, and maxValue below minValue gives zero
		// or a negative count.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// Example: min 1, format "%02d", index 4 gives "05"; an index outside the range returns
		// null.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Counts only maxValue's digits, for example 59 gives 2.
		return Integer.toString(maxValue).length();
	}
}
