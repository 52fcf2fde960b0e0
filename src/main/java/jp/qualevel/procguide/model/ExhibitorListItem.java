/*
 * Pairs an Exhibitor with per-row flags and an optional initial string, so it can serve as one
 * list entry; every flag starts as false rather than null.
 */
package jp.qualevel.procguide.model;

public class ExhibitorListItem {

	/**
	 * These are boxed Booleans set to false, so the getters return false rather than null unless a
	 * setter is passed null.
	 */
	private Boolean _initialFlg = false;
	private String _initial;
	/**
	 * Null until setExhibitor is called, and no initializer gives it a default.
	 */
	private Exhibitor _exhibitor;
	private Boolean _bookmarkFlg = false;
	private Boolean _scheduleFlg = false;
	private Boolean _visitedFlg = false;

	public Boolean getInitialFlg() {
		return _initialFlg;
	}

	public void setInitialFlg(Boolean initialFlg) {
		_initialFlg = initialFlg;
	}

	public String getInitial() {
		return _initial;
	}

	public void setInitial(String initial) {
		_initial = initial;
	}

	public Exhibitor getExhibitor() {
		return _exhibitor;
	}

	public void setExhibitor(Exhibitor exhibitor) {
		_exhibitor = exhibitor;
	}

	public Boolean getBookmarkFlg() {
		return _bookmarkFlg;
	}

	public void setBookmarkFlg(Boolean bookmarkFlg) {
		_bookmarkFlg = bookmarkFlg;
	}

	public Boolean getScheduleFlg() {
		return _scheduleFlg;
	}

	public void setScheduleFlg(Boolean scheduleFlg) {
		_scheduleFlg = scheduleFlg;
	}

	public Boolean getVisitedFlg() {
		return _visitedFlg;
	}

	public void setVisitedFlg(Boolean visitedFlg) {
		_visitedFlg = visitedFlg;
	}
}
