/*
 * Holds a place's code, coordinates and Japanese and English hall and room names. getHall,
 * getPlace and getScreenPlace expose the names in the device language, falling back to Japanese
 * when no English value exists.
 */
package jp.qualevel.procguide.model;

import java.util.Locale;

public class Place {

	private Long _id;
	private String _placeCode;
	private String _hallJa;
	private String _hallEn;
	private String _placeJa;
	private String _placeEn;
	private int _lx;
	private int _ly;

	public Long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public String getPlaceCode() {
		return _placeCode;
	}

	public void setPlaceCode(String placeCode) {
		_placeCode = placeCode;
	}

	public void setHallJa(String hallJa) {
		_hallJa = hallJa;
	}

	public void setHallEn(String hallEn) {
		_hallEn = hallEn;
	}

	public void setPlaceJa(String placeJa) {
		_placeJa = placeJa;
	}

	public void setPlaceEn(String placeEn) {
		_placeEn = placeEn;
	}

	public int getLx() {
		return _lx;
	}

	public void setLx(int lx) {
		_lx = lx;
	}

	public int getLy() {
		return _ly;
	}

	public void setLy(int ly) {
		_ly = ly;
	}

	public String getHall() {
		return localized(_hallJa, _hallEn);
	}

	public String getPlace() {
		return localized(_placeJa, _placeEn);
	}

	// Hall and room joined by a space; either part may be missing.
	public String getScreenPlace() {
		String hall = getHall();
		String place = getPlace();
		// Example: hall "A" and room "101" give "A 101", an empty room gives "A", and both empty
		// give "".
		if (place.length() == 0) {
			return hall;
		}
		if (hall.length() == 0) {
			return place;
		}
		return hall + " " + place;
	}

	/**
	 * Only the exact locales "ja" and "ja_JP" count as Japanese, the same rule Exhibitor uses.
	 */
	private static boolean isJapanese() {
		Locale locale = Locale.getDefault();
		return locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN);
	}

	// An English value that is missing falls back to the Japanese one (the search screen's
	// placeholder place carries only hallJa).
	private static String localized(String ja, String en) {
		// With an English locale, hallEn null and hallJa set, the result is hallJa; an empty
		// English string is not null and is returned as it is.
		String value = (isJapanese() || en == null) ? ja : en;
		return value == null ? "" : value;
	}
}
