/*
 * Checks that text is a date written in exactly the given pattern.
 */
package net.quanotec.app.freePai.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期格式判断
 */
public class JudgeDate {

	/** text 是否是 pattern 格式的日期 **/
	public static boolean isDate(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			// The format-back comparison rejects text that parsed only in part or without zero
			// padding, such as "2014-1-5" for yyyy-MM-dd.
			return format.format(format.parse(text)).equals(text);
		} catch (ParseException e) {
			return false;
		}
	}
}
