/*
 * Converts dip to pixels using the display density, rounding to the nearest pixel; 10 dip at
 * density 1.5 gives 15.
 */
package net.quanotec.app.freePai.utils;

import android.content.Context;

/**
 * 单位转换
 */
public class UnitConvertUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
