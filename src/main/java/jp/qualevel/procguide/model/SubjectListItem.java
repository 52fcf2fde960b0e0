package jp.qualevel.procguide.model;

public class SubjectListItem {

	private Subject _seminarDetail;
	private boolean _bookmarkFlg;
	private boolean _scheduleFlg;

	public Subject getSeminarDetail() {
		return _seminarDetail;
	}

	public void setSeminarDetail(Subject seminarDetail) {
		_seminarDetail = seminarDetail;
	}

	public boolean getBookmarkFlg() {
		return _bookmarkFlg;
	}

	public void setBookmarkFlg(boolean bookmarkFlg) {
		_bookmarkFlg = bookmarkFlg;
	}

	public boolean getScheduleFlg() {
		return _scheduleFlg;
	}

	public void setScheduleFlg(boolean scheduleFlg) {
		_scheduleFlg = scheduleFlg;
	}
}
