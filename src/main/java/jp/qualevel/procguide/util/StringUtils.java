/*
 * String helpers that accept null: a blank check, null to empty, tag stripping and splitting.
 */
package jp.qualevel.procguide.util;

import java.util.regex.Pattern;

public final class StringUtils {

	private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

	private StringUtils () {
	}

	/**
	 * null、空文字、空白のみの場合true
	 */
	public static boolean isBlank(String value) {
		// trim removes only characters up to U+0020, so a string of full-width spaces (U+3000) is
		// not blank.
		return value == null || value.trim().length() == 0;
	}

	/**
	 * nullを空文字にする
	 */
	public static String fillNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * HTMLタグを取り除く（nullは空文字）
	 */
	public static String stripHtmlTag(String value) {
		if (value == null) {
			return "";
		}
		// Removes everything from each "<" to the next ">", so "<b>Hi</b>" becomes "Hi". A "<"
		// with no closing ">" stays.
		return HTML_TAG.matcher(value).replaceAll("");
	}

	/**
	 * 区切り文字で最大limit個に分割し、各要素の前後の空白を取り除く
	 */
	public static String[] splitAndTrim(String value, String separator, int limit) {
		if (value == null) {
			return new String[0];
		}
		// Pattern.quote makes the separator literal. With limit 2, splitting "a , b , c" on ","
		// gives "a" and "b , c". An empty value gives one empty element.
		String[] values = value.split(Pattern.quote(separator), limit);
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].trim();
		}
		return values;
	}
}
