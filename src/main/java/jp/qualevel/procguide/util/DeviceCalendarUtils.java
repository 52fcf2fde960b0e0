/*
 * Writes events and reminders into the device calendar through the calendar content provider, and
 * removes them again. Every method catches and logs its own errors and signals failure with a
 * sentinel value instead of throwing: insertEvent gives -1 and insertAlarm gives "". The other
 * methods skip those same values, so a failed step turns the steps after it into no-ops. An alarm
 * is kept by its ID as a string, the form insertAlarm returns and deleteAlarm takes.
 */
package jp.qualevel.procguide.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.qualevel.procguide.model.DeviceCalendarInfo;

public final class DeviceCalendarUtils {

	private DeviceCalendarUtils () {
	}

	/**
	 * 端末カレンダーにイベントを登録する
	 * @return イベントID。登録できない場合は-1
	 */
	public static long insertEvent(Context context, DeviceCalendarInfo info) {
		try {
			// Start and end are built as text, the event's day plus an "HH:mm" time, and parsed
			// back, all in the device's default time zone. A start time of "09:30" becomes 09:30
			// local time on that day.
			String day = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(info.getEventDate());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
			Date start = sdf.parse(day + " " + info.getStartTime());
			Date end = sdf.parse(day + " " + info.getEndTime());

			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, info.getCalID());
			values.put(Events.TITLE, info.getTitle());
			values.put(Events.DESCRIPTION, info.getDescription());
			values.put(Events.EVENT_LOCATION, info.getEventLocation());
			values.put(Events.DTSTART, start.getTime());
			values.put(Events.DTEND, end.getTime());
			// The zone stored with the event is the same one used to parse the times.
			values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			values.put(Events.HAS_ALARM, info.getHasAlarm());
			Uri uri = context.getContentResolver().insert(Events.CONTENT_URI, values);
			// The new row's ID is the last path segment of the returned URI.
			return ContentUris.parseId(uri);
		} catch (Exception e) {
			Logger.error("DeviceCalendarUtils#insertEvent, error=" + e);
			return -1;
		}
	}

	/**
	 * イベントにアラーム（通知）を登録する。minutesが負の場合は登録しない。
	 * @return アラームID。登録しない・できない場合は空文字
	 */
	public static String insertAlarm(Context context, long eventId, int minutes) {
		// A negative eventId is the -1 that insertEvent returns on failure.
		if (minutes < 0 || eventId < 0) {
			return "";
		}
		try {
			ContentValues values = new ContentValues();
			values.put(Reminders.EVENT_ID, eventId);
			values.put(Reminders.MINUTES, minutes);
			values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			Uri uri = context.getContentResolver().insert(Reminders.CONTENT_URI, values);
			return String.valueOf(ContentUris.parseId(uri));
		} catch (Exception e) {
			Logger.error("DeviceCalendarUtils#insertAlarm, error=" + e);
			return "";
		}
	}

	/**
	 * アラームを削除する。IDが空の場合は何もしない。
	 */
	public static void deleteAlarm(Context context, String alarmId) {
		if (StringUtils.isBlank(alarmId)) {
			return;
		}
		try {
			ContentResolver cr = context.getContentResolver();
			// An ID that is not a number throws NumberFormatException, which is caught and logged
			// below.
			cr.delete(ContentUris.withAppendedId(Reminders.CONTENT_URI, Long.parseLong(alarmId)), null, null);
		} catch (Exception e) {
			Logger.error("DeviceCalendarUtils#deleteAlarm, error=" + e);
		}
	}

	/**
	 * イベントを削除する
	 */
	public static void deleteEvent(Context context, long eventId) {
		if (eventId < 0) {
			return;
		}
		try {
			ContentResolver cr = context.getContentResolver();
			cr.delete(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), null, null);
		} catch (Exception e) {
			Logger.error("DeviceCalendarUtils#deleteEvent, error=" + e);
		}
	}
}
