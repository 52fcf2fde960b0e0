/*
 * A plain, mutable holder for one calendar event's details, with no logic or validation: each
 * setter stores its argument as given and each getter returns it unchanged.
 */
package jp.qualevel.procguide.model;

import java.util.Date;

public class DeviceCalendarInfo {

	private int _calID;
	private String _title;
	/**
	 * The event day is kept as a Date, while the start and end times sit beside it as separate
	 * strings.
	 */
	private Date _eventDate;
	private String _startTime;
	private String _endTime;
	private String _eventLocation;
	private String _description;
	/**
	 * Kept as an int rather than a boolean, and this class puts no limit on which values it may
	 * take.
	 */
	private int _hasAlarm;

	public int getCalID() {
		return _calID;
	}

	public void setCalID(int calID) {
		_calID = calID;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public Date getEventDate() {
		return _eventDate;
	}

	public void setEventDate(Date eventDate) {
		_eventDate = eventDate;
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

	public String getEventLocation() {
		return _eventLocation;
	}

	public void setEventLocation(String eventLocation) {
		_eventLocation = eventLocation;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public int getHasAlarm() {
		return _hasAlarm;
	}

	public void setHasAlarm(int hasAlarm) {
		_hasAlarm = hasAlarm;
	}
}
