package jp.qualevel.procguide.model;

import java.io.Serializable;
import java.util.Locale;

public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long _id;
	private String _code;
	private String _categoryCode;
	private String _categoryJa;
	private String _categoryEn;
	private int _categorySort;
	private String _date;
	private String _startTime;
	private String _endTime;
	private Long _placeId;
	private String _section1Ja;
	private String _section1En;
	private int _section1Sort;
	private String _section2Ja;
	private String _section2En;
	private int _section2Sort;
	private String _titleJa;
	private String _titleEn;
	private String _presenterJa;
	private String _presenterEn;
	private String _otherJa;
	private String _otherEn;
	private int _sort;
	private String _locale;
	private String _subtitleJa;
	private String _subtitleEn;
	private String _listOtherJa;
	private String _listOtherEn;
	private int _timetableFlg;
	private int _withdrawFlg;
	private String _special;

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

	public String getCategoryCode() {
		return _categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		_categoryCode = categoryCode;
	}

	public String getCategoryJa() {
		return _categoryJa;
	}

	public void setCategoryJa(String categoryJa) {
		_categoryJa = categoryJa;
	}

	public String getCategoryEn() {
		return _categoryEn;
	}

	public void setCategoryEn(String categoryEn) {
		_categoryEn = categoryEn;
	}

	public int getCategorySort() {
		return _categorySort;
	}

	public void setCategorySort(int categorySort) {
		_categorySort = categorySort;
	}

	public String getDate() {
		return _date;
	}

	public void setDate(String date) {
		_date = date;
	}

	public String getStartTime() {
		return _startTime;
	}

	public void setStartTime(String startTime) {
		_startTime = startTime;
	}

	public String getEndTime() {
		return _endTime;
	}

	public void setEndTime(String endTime) {
		_endTime = endTime;
	}

	public Long getPlaceId() {
		return _placeId;
	}

	public void setPlaceId(long placeId) {
		_placeId = placeId;
	}

	public String getSection1Ja() {
		return _section1Ja;
	}

	public void setSection1Ja(String section1Ja) {
		_section1Ja = section1Ja;
	}

	public String getSection1En() {
		return _section1En;
	}

	public void setSection1En(String section1En) {
		_section1En = section1En;
	}

	public int getSection1Sort() {
		return _section1Sort;
	}

	public void setSection1Sort(int section1Sort) {
		_section1Sort = section1Sort;
	}

	public String getSection2Ja() {
		return _section2Ja;
	}

	public void setSection2Ja(String section2Ja) {
		_section2Ja = section2Ja;
	}

	public String getSection2En() {
		return _section2En;
	}

	public void setSection2En(String section2En) {
		_section2En = section2En;
	}

	public int getSection2Sort() {
		return _section2Sort;
	}

	public void setSection2Sort(int section2Sort) {
		_section2Sort = section2Sort;
	}

	public String getTitleJa() {
		return _titleJa;
	}

	public void setTitleJa(String titleJa) {
		_titleJa = titleJa;
	}

	public String getTitleEn() {
		return _titleEn;
	}

	public void setTitleEn(String titleEn) {
		_titleEn = titleEn;
	}

	public String getPresenterJa() {
		return _presenterJa;
	}

	public void setPresenterJa(String presenterJa) {
		_presenterJa = presenterJa;
	}

	public String getPresenterEn() {
		return _presenterEn;
	}

	public void setPresenterEn(String presenterEn) {
		_presenterEn = presenterEn;
	}

	public String getOtherJa() {
		return _otherJa;
	}

	public void setOtherJa(String otherJa) {
		_otherJa = otherJa;
	}

	public String getOtherEn() {
		return _otherEn;
	}

	public void setOtherEn(String otherEn) {
		_otherEn = otherEn;
	}

	public int getSort() {
		return _sort;
	}

	public void setSort(int sort) {
		_sort = sort;
	}

	public String getLocale() {
		return _locale;
	}

	public void setLocale(String locale) {
		_locale = locale;
	}

	public String getSubtitleJa() {
		return _subtitleJa;
	}

	public void setSubtitleJa(String subtitleJa) {
		_subtitleJa = subtitleJa;
	}

	public String getSubtitleEn() {
		return _subtitleEn;
	}

	public void setSubtitleEn(String subtitleEn) {
		_subtitleEn = subtitleEn;
	}

	public String getListOtherJa() {
		return _listOtherJa;
	}

	public void setListOtherJa(String listOtherJa) {
		_listOtherJa = listOtherJa;
	}

	public String getListOtherEn() {
		return _listOtherEn;
	}

	public void setListOtherEn(String listOtherEn) {
		_listOtherEn = listOtherEn;
	}

	public int getTimetableFlg() {
		return _timetableFlg;
	}

	public void setTimetableFlg(int timetableFlg) {
		_timetableFlg = timetableFlg;
	}

	public int getWithdrawFlg() {
		return _withdrawFlg;
	}

	public void setWithdrawFlg(int withdrawFlg) {
		_withdrawFlg = withdrawFlg;
	}

	public String getSpecial() {
		return _special;
	}

	public void setSpecial(String special) {
		_special = special;
	}

	public String getTitle() {
		return localized(_titleJa, _titleEn);
	}

	public String getCategory() {
		return localized(_categoryJa, _categoryEn);
	}

	public String getSection1() {
		return localized(_section1Ja, _section1En);
	}

	public String getSection2() {
		return localized(_section2Ja, _section2En);
	}

	public String getSubTitle() {
		return localized(_subtitleJa, _subtitleEn);
	}

	public String getPresenter() {
		return localized(_presenterJa, _presenterEn);
	}

	public String getOther() {
		return localized(_otherJa, _otherEn);
	}

	public String getListOther() {
		return localized(_listOtherJa, _listOtherEn);
	}

	public String getScreenStartTime() {
		return _startTime == null ? "" : _startTime;
	}

	public String getScreenEndTime() {
		return _endTime == null ? "" : _endTime;
	}

	private static boolean isJapanese() {
		Locale locale = Locale.getDefault();
		return locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN);
	}

	private static String localized(String ja, String en) {
		String value = isJapanese() ? ja : en;
		return value == null ? "" : value;
	}
}
