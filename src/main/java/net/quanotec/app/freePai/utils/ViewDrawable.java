/*
 * Loads a drawable resource and sets its bounds to its minimum size.
 */
package net.quanotec.app.freePai.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ViewDrawable {

	/**
	 * 获取图标icon.
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static Drawable getDrawable(Context context, int id) {
		Resources res = context.getResources();
		Drawable mImgOff = res.getDrawable(id);
		// A drawable with no minimum size gets zero bounds and draws nothing.
		mImgOff.setBounds(0, 0, mImgOff.getMinimumWidth(),
				mImgOff.getMinimumHeight());
		return mImgOff;
	}
}
