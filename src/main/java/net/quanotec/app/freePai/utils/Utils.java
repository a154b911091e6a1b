/*
 * Static helpers with no shared state besides two constant tables. LEVEL_POINTS and LEVEL_NAMES
 * are parallel arrays read together by getDesignation. chineseLength and substring both use
 * charLength, so each counts any char above 0xFF as two units.
 */
package net.quanotec.app.freePai.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.quanotec.app.freePai.BaseActivity;
import net.quanotec.app.freePai.R;

/**
 * 工具类
 */
public class Utils {

	/** 积分达到的等级称号, 由低到高 **/
	private static final int[] LEVEL_POINTS = { 0, 100, 500, 1000, 3000, 10000 };

	/**
	 * Same order and length as LEVEL_POINTS; index i is the title for reaching LEVEL_POINTS[i].
	 */
	private static final int[] LEVEL_NAMES = { R.string.build_up_from_nothing, R.string.strut_ones_stuff,
			R.string.hide_the_truth_from_the_masses, R.string.get_sth_by_chance_with_a_highly_skill,
			R.string.capture_an_enemy_easily, R.string.rob_money_expert };

	/**
	 * 是否已绑定百度推送
	 */
	public static boolean hasBind(Context context) {
		return context.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("bind_flag", false);
	}

	/**
	 * 读取 AndroidManifest 中的 meta-data
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 检查当前网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		return BaseActivity.isNetworkAvailable(context);
	}

	/**
	 * 字体加粗
	 */
	public static void fontOverstriking(TextView textView) {
		textView.getPaint().setFakeBoldText(true);
	}

	/**
	 * 版本名称
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 是否是手机号码
	 */
	public static boolean isMobileNO(String mobile) {
		// Exactly eleven digits, a first digit of 1 and a second digit from 3 to 9. matches needs
		// the whole string to match, so spaces or a country prefix fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 积分对应的称号
	 */
	public static String getDesignation(Context context, String points) {
		int value;
		try {
			value = Integer.parseInt(points);
		} catch (NumberFormatException e) {
			value = 0;
		}
		int level = 0;
		for (int i = 0; i < LEVEL_POINTS.length; i++) {
			// LEVEL_POINTS is ascending, so the last threshold reached wins: 1200 points reaches
			// 0, 100, 500 and 1000 and gets index 3. Unparsable or negative points give index 0.
			if (value >= LEVEL_POINTS[i]) {
				level = i;
			}
		}
		return context.getString(LEVEL_NAMES[level]);
	}

	/**
	 * 测量控件的宽高
	 */
	public static int[] getWidgetWidthAndHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED in both directions gives the view's preferred size, not its laid-out size.
		view.measure(spec, spec);
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}

	/**
	 * 长度, 中文字符算两个
	 */
	public static int chineseLength(String value) {
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			length += charLength(value.charAt(i));
		}
		return length;
	}

	/** 中文字符算两个 **/
	private static int charLength(char c) {
		// Any char above 0xFF counts as two, not only Chinese ones; "ab中" has length 4.
		return c > 0xFF ? 2 : 1;
	}

	/**
	 * 按 chineseLength 的长度截取
	 */
	public static String substring(String value, int start, int end) {
		StringBuilder builder = new StringBuilder();
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			length += charLength(c);
			// start and end are in these units, and a char is kept when its running end lies in
			// (start, end]. A two-unit char that would cross end is dropped: substring("中文ab", 0,
			// 3) gives "中".
			if (length > end) {
				break;
			}
			if (length > start) {
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
