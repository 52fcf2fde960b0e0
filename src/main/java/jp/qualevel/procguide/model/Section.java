package jp.qualevel.procguide.model;

import java.util.Locale;

public class Section {

	private Long _id;
	private String _code;
	private int _sort;
	private String _nameJa;
	private String _nameEn;

	public Long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public int getSort() {
		return _sort;
	}

	public void setSort(int sort) {
		_sort = sort;
	}

	public String getNameJa() {
		return _nameJa;
	}

	public void setNameJa(String nameJa) {
		_nameJa = nameJa;
	}

	public String getNameEn() {
		return _nameEn;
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
