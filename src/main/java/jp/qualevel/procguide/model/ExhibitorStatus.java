/*
 * Holds one exhibitor's stored status, keyed by exhibitor code, and uses Integer flags instead of
 * booleans. The TRUE and FALSE constants supply 1 and 0 to set and compare against, and the
 * bookmark timestamps stay as unparsed strings.
 */
package jp.qualevel.procguide.model;

public class ExhibitorStatus {

	/**
	 * The flag fields are Integer objects, so compare them with these constants using equals; ==
	 * compares references.
	 */
	public static final Integer TRUE = 1;
	public static final Integer FALSE = 0;

	private String _exhibitorCode;
	/**
	 * Boxed, so each flag is null until set, which gives a third state beside 1 and 0.
	 */
	private Integer _bookmarkFlg;
	private Integer _scheduleFlg;
	/**
	 * A separate Integer from the bookmark flag itself, so it can differ from _bookmarkFlg for the
	 * same exhibitor.
	 */
	private Integer _bookmarkSendFlg;
	/**
	 * Timestamps are kept as strings, and this class never parses or formats them.
	 */
	private String _bookmarkUpdatedAt;
	private String _bookmarkLastSave;
	private Integer _visitedFlg;

	public String getExhibitorCode() {
		return _exhibitorCode;
	}

	public void setExhibitorCode(String exhibitorCode) {
		_exhibitorCode = exhibitorCode;
	}

	public Integer getBookmarkFlg() {
		return _bookmarkFlg;
	}

	public void setBookmarkFlg(Integer bookmarkFlg) {
		_bookmarkFlg = bookmarkFlg;
	}

	public Integer getScheduleFlg() {
		return _scheduleFlg;
	}

	public void setScheduleFlg(Integer scheduleFlg) {
		_scheduleFlg = scheduleFlg;
	}

	public Integer getBookmarkSendFlg() {
		return _bookmarkSendFlg;
	}

	public void setBookmarkSendFlg(Integer bookmarkSendFlg) {
		_bookmarkSendFlg = bookmarkSendFlg;
	}

	public String getBookmarkUpdatedAt() {
		return _bookmarkUpdatedAt;
	}

	public void setBookmarkUpdatedAt(String bookmarkUpdatedAt) {
		_bookmarkUpdatedAt = bookmarkUpdatedAt;
	}

	public String getBookmarkLastSave() {
		return _bookmarkLastSave;
	}

	public void setBookmarkLastSave(String bookmarkLastSave) {
		_bookmarkLastSave = bookmarkLastSave;
	}

	public Integer getVisitedFlg() {
		return _visitedFlg;
	}

	public void setVisitedFlg(Integer visitedFlg) {
		_visitedFlg = visitedFlg;
	}
}
