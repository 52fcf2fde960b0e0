/*
 * Converts between dates and text: it parses with a pattern the caller gives, and it formats a
 * short day label for screens in the device language.
 */
package jp.qualevel.procguide.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

	private DateUtils () {
	}

	/**
	 * 文字列を日付に変換する
	 * @return 変換できない場合はnull
	 */
	public static Date string2Date(String value, String pattern) {
		if (value == null) {
			return null;
		}
		try {
			// Locale.ENGLISH makes month and day names parse as English whatever the device
			// language. Only ParseException is caught, so an invalid pattern throws out of the
			// method.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
			// Strict parsing rejects out-of-range fields, such as day 32, instead of rolling them
			// into the next month.
			sdf.setLenient(false);
			return sdf.parse(value);
		} catch (ParseException e) {
			Logger.error("DateUtils#string2Date, value=" + value + ", error=" + e.getMessage());
			return null;
		}
	}

	/**
	 * 画面表示用の日付（日付部分のみ。日本語は「3/17(月)」、それ以外は「Mon, Mar 17」）
	 */
	public static String getScreenDate(Date date) {
		if (date == null) {
			return "";
		}
		Locale locale = Locale.getDefault();
		SimpleDateFormat sdf;
		// Locale.equals compares every field, so only exactly "ja" or "ja_JP" get the Japanese
		// form.
		if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
			sdf = new SimpleDateFormat("M/d(E)", Locale.JAPANESE);
		} else {
			sdf = new SimpleDateFormat("EEE, MMM d", Locale.ENGLISH);
		}
		return sdf.format(date);
	}
}
