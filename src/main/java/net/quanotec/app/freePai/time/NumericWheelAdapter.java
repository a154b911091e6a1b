/*
 * Supplies the consecutive integers minValue to maxValue, both inclusive, as strings for a wheel.
 */
package net.quanotec.app.freePai.time;

/**
 * 数字滚轮数据
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int mMinValue;
	private int mMaxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive: 1 to 12 gives 12 items, and index 0 maps to minValue.
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(mMinValue + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(String.valueOf(mMinValue).length(), String.valueOf(mMaxValue).length());
	}
}
