/*
 * NumberPicker that shows adapter items as text labels over picker values 0 to count-1, so the
 * current item index equals the picker value.
 */
package net.quanotec.app.freePai.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 滚轮, 由 NumberPicker 承载, 数据来自 WheelAdapter
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		String[] items = new String[adapter.getItemsCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = adapter.getItem(i);
		}
		// The labels are cleared first so the old array is never indexed with the new range while
		// min and max change.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(items.length - 1);
		setDisplayedValues(items);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onChanged(WheelView.this, oldVal, newVal);
			}
		});
	}
}
