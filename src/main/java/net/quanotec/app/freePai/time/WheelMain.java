/*
 * Drives three wheels for year, month and day. initDateTimePicker fills years from 1900 to the
 * current year and months 1 to 12. It then rebuilds the day wheel whenever the year or month
 * changes, so the day count fits that month. getTime turns the three indexes back into a Date.
 */
package net.quanotec.app.freePai.time;

import android.view.View;

import java.util.Calendar;
import java.util.Date;

import net.quanotec.app.freePai.R;

/**
 * 年月日滚轮
 */
public class WheelMain {
	private static final int START_YEAR = 1900;

	public int screenheight;
	private WheelView mWvYear, mWvMonth, mWvDay;

	public WheelMain(View view, boolean hasTime) {
		mWvYear = (WheelView) view.findViewById(R.id.year);
		mWvMonth = (WheelView) view.findViewById(R.id.month);
		mWvDay = (WheelView) view.findViewById(R.id.day);
	}

	/**
	 * @param month 从0开始
	 */
	public void initDateTimePicker(int year, int month, int day) {
		mWvYear.setAdapter(new NumericWheelAdapter(START_YEAR, Calendar.getInstance().get(Calendar.YEAR)));
		// Wheel positions are indexes, not values: year 1990 is index 90 and day 15 is index 14,
		// while the month index equals Calendar's zero-based month.
		mWvYear.setCurrentItem(year - START_YEAR);
		mWvMonth.setAdapter(new NumericWheelAdapter(1, 12));
		mWvMonth.setCurrentItem(month);
		updateDays();
		mWvDay.setCurrentItem(day - 1);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		mWvYear.addChangingListener(listener);
		mWvMonth.addChangingListener(listener);
	}

	/** 按年月设置天数 **/
	private void updateDays() {
		int day = mWvDay.getCurrentItem();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + mWvYear.getCurrentItem(), mWvMonth.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mWvDay.setAdapter(new NumericWheelAdapter(1, days));
		// Keeps the chosen day if it still exists and otherwise clamps to the last day; for
		// example, index 30 (day 31) in a 30-day month becomes 29.
		mWvDay.setCurrentItem(Math.min(day, days - 1));
	}

	public Date getTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + mWvYear.getCurrentItem(), mWvMonth.getCurrentItem(), mWvDay.getCurrentItem() + 1);
		return calendar.getTime();
	}
}
