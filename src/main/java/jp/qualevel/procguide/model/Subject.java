package jp.qualevel.procguide.model;

import java.io.Serializable;
import java.util.Locale;

public class Subject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long _id;
	private Long _sessionId;
	private String _sort;
	private String _code;
	private int _classification;
	private int _withdrawFlg;
	private int _pdfFlg;
	private String _special;
	private String _startTime;
	private String _endTime;
	private String _affiliationJa;
	private String _affiliationEn;
	private String _keywordJa;
	private String _keywordEn;
	private String _speakerJa;
	private String _speakerEn;
	private String _summaryJa;
	private String _summaryEn;
	private String _titleJa;
	private String _titleEn;
	private String _subtitleJa;
	private String _subtitleEn;
	private String _otherJa;
	private String _otherEn;
	private String _outlineJa;
	private String _outlineEn;

	public Long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public Long getSessionId() {
		return _sessionId;
	}

	public void setSessionId(long sessionId) {
		_sessionId = sessionId;
	}

	public String getSort() {
		return _sort;
	}

	public void setSort(String sort) {
		_sort = sort;
	}

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public int getClassification() {
		return _classification;
	}

	public void setClassification(int classification) {
		_classification = classification;
	}

	public int getWithdrawFlg() {
		return _withdrawFlg;
	}

	public void setWithdrawFlg(int withdrawFlg) {
		_withdrawFlg = withdrawFlg;
	}

	public int getPdfFlg() {
		return _pdfFlg;
	}

	public void setPdfFlg(int pdfFlg) {
		_pdfFlg = pdfFlg;
	}

	public String getSpecial() {
		return _special;
	}

	public void setSpecial(String special) {
		_special = special;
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

	public String getAffiliationJa() {
		return _affiliationJa;
	}

	public void setAffiliationJa(String affiliationJa) {
		_affiliationJa = affiliationJa;
	}

	public String getAffiliationEn() {
		return _affiliationEn;
	}

	public void setAffiliationEn(String affiliationEn) {
		_affiliationEn = affiliationEn;
	}

	public String getKeywordJa() {
		return _keywordJa;
	}

	public void setKeywordJa(String keywordJa) {
		_keywordJa = keywordJa;
	}

	public String getKeywordEn() {
		return _keywordEn;
	}

	public void setKeywordEn(String keywordEn) {
		_keywordEn = keywordEn;
	}

	public String getSpeakerJa() {
		return _speakerJa;
	}

	public void setSpeakerJa(String speakerJa) {
		_speakerJa = speakerJa;
	}

	public String getSpeakerEn() {
		return _speakerEn;
	}

	public void setSpeakerEn(String speakerEn) {
		_speakerEn = speakerEn;
	}

	public String getSummaryJa() {
		return _summaryJa;
	}

	public void setSummaryJa(String summaryJa) {
		_summaryJa = summaryJa;
	}

	public String getSummaryEn() {
		return _summaryEn;
	}

	public void setSummaryEn(String summaryEn) {
		_summaryEn = summaryEn;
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

	public String getOutlineJa() {
		return _outlineJa;
	}

	public void setOutlineJa(String outlineJa) {
		_outlineJa = outlineJa;
	}

	public String getOutlineEn() {
		return _outlineEn;
	}

	public void setOutlineEn(String outlineEn) {
		_outlineEn = outlineEn;
	}

	public String getTitle() {
		return localized(_titleJa, _titleEn);
	}

	public String getSpeaker() {
		return localized(_speakerJa, _speakerEn);
	}

	public String getAffiliation() {
		return localized(_affiliationJa, _affiliationEn);
	}

	public String getKeyword() {
		return localized(_keywordJa, _keywordEn);
	}

	public String getOther() {
		return localized(_otherJa, _otherEn);
	}

	public String getSubtitle() {
		return localized(_subtitleJa, _subtitleEn);
	}

	public String getOutline() {
		return localized(_outlineJa, _outlineEn);
	}

	public String getSummary() {
		return localized(_summaryJa, _summaryEn);
	}

	// "start-end"; empty when neither time is set.
	public String getScreenStartEndTime() {
		String start = _startTime == null ? "" : _startTime;
		String end = _endTime == null ? "" : _endTime;
		if (start.trim().length() == 0 && end.trim().length() == 0) {
			return "";
		}
		return start + "-" + end;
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
