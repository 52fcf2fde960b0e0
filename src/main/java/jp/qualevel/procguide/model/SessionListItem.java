package jp.qualevel.procguide.model;

public class SessionListItem {

	private Boolean _sepFlg = false;
	private String _sepItem;
	private Session _session;
	private Boolean _bookmarkFlg = false;
	private Boolean _scheduleFlg = false;

	public Boolean getSepFlg() {
		return _sepFlg;
	}

	public void setSepFlg(Boolean sepFlg) {
		_sepFlg = sepFlg;
	}

	public String getSepItem() {
		return _sepItem;
	}

	public void setSepItem(String sepItem) {
		_sepItem = sepItem;
	}

	public Session getSession() {
		return _session;
	}

	public void setSession(Session session) {
		_session = session;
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
}
