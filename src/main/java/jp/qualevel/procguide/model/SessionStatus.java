package jp.qualevel.procguide.model;

public class SessionStatus {

	public static final Integer TRUE = 1;
	public static final Integer FALSE = 0;

	// Values of the type column; 0 means no schedule type has been saved.
	public static final int SELF = 1;
	public static final int ALL_SUBJECTS = 2;

	private Long _id;
	private String _seminarCode;
	private Integer _bookmarkFlg;
	private Integer _scheduleFlg;
	private Integer _bookmarkSendFlg;
	private Integer _scheduleSendFlg;
	private String _bookmarkUpdatedAt;
	private String _scheduleUpdatedAt;
	private String _bookmarkLastSave;
	private String _scheduleLastSave;
	private int _type;

	public Long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public String getSeminarCode() {
		return _seminarCode;
	}

	public void setSeminarCode(String seminarCode) {
		_seminarCode = seminarCode;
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

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}
}
