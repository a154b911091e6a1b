/*
 * Opens a date-picking dialog built around a wheel picker, preselected with the given date. When
 * OK is pressed, it hands the picker itself to the caller's callback, which reads the chosen value
 * from it. Cancel just closes the dialog. The Context is cast to Activity.
 */
package net.quanotec.app.freePai.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.time.JudgeDate;
import net.quanotec.app.freePai.time.ScreenInfo;
import net.quanotec.app.freePai.time.WheelMain;

public class ShowTimeDialog {
	private WheelMain mWheelMain;
	private boolean mHasTime;
	public void showTimeDialog(Context context, Date date,
			final onTextShow textShow) {
		View timepickerview = LayoutInflater.from(context).inflate(
				R.layout.timepicker, null);

		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		mWheelMain = new WheelMain(timepickerview, mHasTime);
		// The screen height is assigned before initDateTimePicker runs, so it is already in place
		// then.
		mWheelMain.screenheight = screenInfo.getHeight();

		Calendar calendar = Calendar.getInstance();
		// The calendar takes the given date only if its formatted text passes the date check.
		// Otherwise it stays at the current time.
		if (JudgeDate.isDate(Constants.SF.format(date), "yyyy年MM月dd日")) {
			calendar.setTime(date);
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed on unchanged, e.g. a date in March gives 2.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		mWheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.choose_time))
				.setView(timepickerview)
				.setPositiveButton(context.getString(R.string.sure),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								// With a null callback, OK only closes the dialog.
								if (textShow != null) {
									textShow.onText(mWheelMain);

								}
							}
						})
				.setNegativeButton(context.getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Callers receive the picker rather than a value, so they read the selection from it.
	 */
	public interface onTextShow {

		public void onText(WheelMain wheelMain);
	}
}
