package jp.qualevel.procguide.model;

public class SessionDetailItem {

	private Session _session;
	private Place _place;
	private Subject _subject;
	private SubjectListItem _subjectItem;
	private boolean _swichFlg = false;

	public Session getSession() {
		return _session;
	}

	public void setSession(Session session) {
		_session = session;
	}

	public Place getPlace() {
		return _place;
	}

	public void setPlace(Place place) {
		_place = place;
	}

	public Subject getSubject() {
		return _subject;
	}

	public void setSubject(Subject subject) {
		_subject = subject;
	}

	public SubjectListItem getSubjectItem() {
		return _subjectItem;
	}

	public void setSubjectItem(SubjectListItem subjectItem) {
		_subjectItem = subjectItem;
	}

	public boolean isSwichFlg() {
		return _swichFlg;
	}

	public void setSwichFlg(boolean swichFlg) {
		_swichFlg = swichFlg;
	}
}
