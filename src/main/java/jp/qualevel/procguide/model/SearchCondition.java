package jp.qualevel.procguide.model;

import java.io.Serializable;

public class SearchCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _category;
	private String _largeSection;
	private String _smallSection;
	private String _date;
	private Long _placeId;
	private String _presenter;
	private String _semiarDetailTitle;
	private String _author;
	private String _affiliation;
	private String _seminarTitle;
	private String _keyword;
	private String _summary;

	public String getCategory() {
		return _category;
	}

	public void setCategory(String category) {
		_category = category;
	}

	public String getLargeSection() {
		return _largeSection;
	}

	public void setLargeSection(String largeSection) {
		_largeSection = largeSection;
	}

	public String getSmallSection() {
		return _smallSection;
	}

	public void setSmallSection(String smallSection) {
		_smallSection = smallSection;
	}

	public String getDate() {
		return _date;
	}

	public void setDate(String date) {
		_date = date;
	}

	public Long getPlaceId() {
		return _placeId;
	}

	public void setPlaceId(Long placeId) {
		_placeId = placeId;
	}

	public String getPresenter() {
		return _presenter;
	}

	public void setPresenter(String presenter) {
		_presenter = presenter;
	}

	public String getSemiarDetailTitle() {
		return _semiarDetailTitle;
	}

	public void setSemiarDetailTitle(String semiarDetailTitle) {
		_semiarDetailTitle = semiarDetailTitle;
	}

	public String getAuthor() {
		return _author;
	}

	public void setAuthor(String author) {
		_author = author;
	}

	public String getAffiliation() {
		return _affiliation;
	}

	public void setAffiliation(String affiliation) {
		_affiliation = affiliation;
	}

	public String getSeminarTitle() {
		return _seminarTitle;
	}

	public String getKeyword() {
		return _keyword;
	}

	public String getSummary() {
		return _summary;
	}
}
