package jp.qualevel.procguide.model;

public class SubjectStatus {

	public static final Integer TRUE = 1;
	public static final Integer FALSE = 0;

	private Long _id;
	private String _sessionCode;
	private String _subjectCode;
	private Integer _bookmarkFlg;
	private Integer _scheduleFlg;
	private Integer _bookmarkSendFlg;
	private Integer _scheduleSendFlg;
	private String _bookmarkUpdatedAt;
	private String _scheduleUpdatedAt;
	private String _bookmarkLastSave;
	private String _scheduleLastSave;

	public static boolean isBookmark(boolean isLogin, SubjectStatus status) {
		return status != null && TRUE.equals(status.getBookmarkFlg());
	}

	public static boolean isSchedule(boolean isLogin, SubjectStatus status) {
		return status != null && TRUE.equals(status.getScheduleFlg());
	}

	public Long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public String getSessionCode() {
		return _sessionCode;
	}

	public void setSessionCode(String sessionCode) {
		_sessionCode = sessionCode;
	}

	public String getSubjectCode() {
		return _subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		_subjectCode = subjectCode;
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

	public Integer getScheduleSendFlg() {
		return _scheduleSendFlg;
	}

	public void setScheduleSendFlg(Integer scheduleSendFlg) {
		_scheduleSendFlg = scheduleSendFlg;
	}

	public String getBookmarkUpdatedAt() {
		return _bookmarkUpdatedAt;
	}

	public void setBookmarkUpdatedAt(String bookmarkUpdatedAt) {
		_bookmarkUpdatedAt = bookmarkUpdatedAt;
	}

	public String getScheduleUpdatedAt() {
		return _scheduleUpdatedAt;
	}

	public void setScheduleUpdatedAt(String scheduleUpdatedAt) {
		_scheduleUpdatedAt = scheduleUpdatedAt;
	}

	public String getBookmarkLastSave() {
		return _bookmarkLastSave;
	}

	public void setBookmarkLastSave(String bookmarkLastSave) {
		_bookmarkLastSave = bookmarkLastSave;
	}

	public String getScheduleLastSave() {
		return _scheduleLastSave;
	}

	public void setScheduleLastSave(String scheduleLastSave) {
		_scheduleLastSave = scheduleLastSave;
	}
}
