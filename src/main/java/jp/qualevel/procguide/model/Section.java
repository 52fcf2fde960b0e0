package jp.qualevel.procguide.model;

import java.util.Locale;

public class Section {

	private String _code;
	private String _nameJa;
	private String _nameEn;

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public void setNameJa(String nameJa) {
		_nameJa = nameJa;
	}

	public void setNameEn(String nameEn) {
		_nameEn = nameEn;
	}

	public String getName() {
		String value = isJapanese() ? _nameJa : _nameEn;
		return value == null ? "" : value;
	}

	private static boolean isJapanese() {
		Locale locale = Locale.getDefault();
		return locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN);
	}
}
