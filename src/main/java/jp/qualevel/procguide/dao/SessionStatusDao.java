/*
 * Reads and writes per-session bookmark and schedule flags, their send flags, timestamps and a
 * type in seminar_statuses. Lookups by code go through the private findByCode on an open database,
 * so save can upsert and re-read in one open-close cycle. For unknown codes,
 * find_by_code_or_create builds an unsaved status and takes its id from the matching session, so a
 * later save inserts the row under that id. Every public method logs exceptions and returns null,
 * false or an empty list instead of throwing.
 */
package jp.qualevel.procguide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.util.Logger;

/**
 * セッション状態Dao (seminar_statuses)
 */
public class SessionStatusDao {

	private ConfitDatabaseOpenHelper _helper = null;

	/**
	 * Kept so find_by_code_or_create can construct a SessionDao for the id lookup.
	 */
	private Context _context;

	/**
	 * dbType selects which database ConfitDatabaseOpenHelper opens for this DAO.
	 */
	public SessionStatusDao(Context context, ConfitDatabaseOpenHelper.DbType dbType) {
		_helper = new ConfitDatabaseOpenHelper(context, dbType);
		_context = context;
	}

	/**
	 * ブックマーク済みのセッションコード一覧 取得
	 * @return
	 */
	public ArrayList<String> findBookmarkCodeList() {
		return findCodeList("bookmark_flg", "findBookmarkCodeList");
	}

	/**
	 * スケジュール登録済みのセッションコード一覧 取得
	 * @return
	 */
	public ArrayList<String> findScheduleCodeList() {
		return findCodeList("schedule_flg", "findScheduleCodeList");
	}

	/**
	 * セッション状態 取得
	 * @param seminarCode
	 * @return
	 */
	public SessionStatus find_by_code(String seminarCode) {
		// Null when no row matches or when the query fails.
		SessionStatus status = null;
		SQLiteDatabase db = null;
		try {
			db = _helper.getReadableDatabase();
			status = findByCode(db, seminarCode);
		} catch (Exception e) {
			Logger.error("SessionStatusDao#find_by_code, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return status;
	}

	/**
	 * セッション状態 取得（存在しない場合は未保存の状態を生成）
	 * @param seminarCode
	 * @return
	 */
	public SessionStatus find_by_code_or_create(String seminarCode) {
		// Nothing is written here; a created status exists only in memory until save, with both
		// flags FALSE and both send flags null.
		SessionStatus status = find_by_code(seminarCode);
		if (status == null) {
			status = new SessionStatus();
			status.setSeminarCode(seminarCode);
			status.setBookmarkFlg(SessionStatus.FALSE);
			status.setScheduleFlg(SessionStatus.FALSE);
			// The row id is the session's ZSESSIONS.Z_PK, which XmlUpdateHelper and
			// ConfitParameterBuilder rely on.
			Session session = new SessionDao(_context).findByCode(seminarCode);
			// Without a matching session, id stays null and save lets the table choose the row id.
			if (session != null) {
				status.setId(session.getId());
			}
		}
		return status;
	}

	/**
	 * セッション状態 保存（セッションコードが同じ行を更新、無ければ登録）
	 * @param status
	 * @return
	 */
	public SessionStatus save(SessionStatus status) {
		SessionStatus result = null;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("seminar_code", status.getSeminarCode());
			// Null flags are stored as FALSE; send flags, timestamps, last-save values and type
			// are written as given.
			values.put("bookmark_flg", status.getBookmarkFlg() == null ? SessionStatus.FALSE : status.getBookmarkFlg());
			values.put("schedule_flg", status.getScheduleFlg() == null ? SessionStatus.FALSE : status.getScheduleFlg());
			values.put("bookmark_send_flg", status.getBookmarkSendFlg());
			values.put("schedule_send_flg", status.getScheduleSendFlg());
			values.put("bookmark_updated_at", status.getBookmarkUpdatedAt());
			values.put("schedule_updated_at", status.getScheduleUpdatedAt());
			values.put("bookmark_last_save", status.getBookmarkLastSave());
			values.put("schedule_last_save", status.getScheduleLastSave());
			values.put("type", status.getType());

			// The update matches by seminar_code and leaves id untouched, since id is not in
			// values. Only when nothing matched is id added, so a new row takes the session's id.
			// For example, a status for code S with id 42 and no existing row is inserted with id
			// 42; a second save updates that same row, and its id stays 42.
			if (db.update("seminar_statuses", values, "seminar_code = ?", new String[] { status.getSeminarCode() }) == 0) {
				if (status.getId() != null) {
					values.put("id", status.getId());
				}
				db.insertOrThrow("seminar_statuses", null, values);
			}
			// Re-reading in the same open database returns the stored row, including the id it
			// received.
			result = findByCode(db, status.getSeminarCode());
		} catch (Exception e) {
			Logger.error("SessionStatusDao#save, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 全件削除
	 * @return 成功時true
	 */
	public boolean deleteAll() {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			// A null where clause deletes every row; true only means no exception was thrown.
			db.delete("seminar_statuses", null, null);
			result = true;
		} catch (Exception e) {
			Logger.error("SessionStatusDao#deleteAll, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * flagColumn is appended to the SQL as a column name, and the callers here pass bookmark_flg
	 * or schedule_flg. Codes come back in id order, which for rows inserted with a session id is
	 * session Z_PK order.
	 */
	private ArrayList<String> findCodeList(String flagColumn, String name) {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery("select seminar_code from seminar_statuses where " + flagColumn + " = 1 order by id asc", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("SessionStatusDao#" + name + ", error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * The caller owns db, and only the cursor is closed here; exceptions reach the caller's catch.
	 * If several rows share the code, only the first row returned is mapped.
	 */
	private SessionStatus findByCode(SQLiteDatabase db, String seminarCode) {
		SessionStatus status = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from seminar_statuses where seminar_code = ?", new String[] { seminarCode });
			if (cursor.moveToFirst()) {
				status = getSessionStatus(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return status;
	}

	private SessionStatus getSessionStatus(Cursor cursor) {
		// A NULL bookmark or schedule flag reads as FALSE; a NULL send flag stays null (unsent).
		SessionStatus status = new SessionStatus();
		status.setId(cursor.getLong(cursor.getColumnIndex("id")));
		status.setSeminarCode(cursor.getString(cursor.getColumnIndex("seminar_code")));
		Integer flg = getInteger(cursor, "bookmark_flg");
		status.setBookmarkFlg(flg == null ? SessionStatus.FALSE : flg);
		flg = getInteger(cursor, "schedule_flg");
		status.setScheduleFlg(flg == null ? SessionStatus.FALSE : flg);
		status.setBookmarkSendFlg(getInteger(cursor, "bookmark_send_flg"));
		status.setScheduleSendFlg(getInteger(cursor, "schedule_send_flg"));
		status.setBookmarkUpdatedAt(cursor.getString(cursor.getColumnIndex("bookmark_updated_at")));
		status.setScheduleUpdatedAt(cursor.getString(cursor.getColumnIndex("schedule_updated_at")));
		status.setBookmarkLastSave(cursor.getString(cursor.getColumnIndex("bookmark_last_save")));
		status.setScheduleLastSave(cursor.getString(cursor.getColumnIndex("schedule_last_save")));
		status.setType(cursor.getInt(cursor.getColumnIndex("type")));
		return status;
	}

	/**
	 * getInt alone cannot tell NULL from 0, so isNull is checked first: a schedule_send_flg of
	 * NULL gives null, while 0 gives 0.
	 */
	private static Integer getInteger(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return cursor.isNull(index) ? null : Integer.valueOf(cursor.getInt(index));
	}
}
