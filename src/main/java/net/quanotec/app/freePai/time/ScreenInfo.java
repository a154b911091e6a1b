/*
 * Reads the default display's height in pixels once, at construction; later rotation or size
 * changes are not picked up.
 */
package net.quanotec.app.freePai.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {
	private int mHeight;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mHeight = metrics.heightPixels;
	}

	public int getHeight() {
		return mHeight;
	}
}
