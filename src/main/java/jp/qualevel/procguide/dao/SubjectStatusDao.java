/*
 * Reads and writes rows of subject_statuses, which hold, per subject code, the bookmark and
 * schedule flags, whether each was sent, and when each changed. Every public method opens its own
 * database from the helper, runs one query or write, and closes the cursor and database in
 * finally. On any exception it logs the calling method's name and returns an empty result: null,
 * an empty list, 0 or false. Queries go through the private helpers findCodeList, count and list,
 * and every row becomes a SubjectStatus through getSubjectStatus. save updates by subject code,
 * inserts only when nothing matched, then reads the row back.
 */
package jp.qualevel.procguide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.model.SubjectStatus;
import jp.qualevel.procguide.util.Logger;

/**
 * 題目状態Dao (subject_statuses)
 */
public class SubjectStatusDao {

	/**
	 * Built once per DAO, so every method here opens the same file, chosen by the DbType given to
	 * the constructor.
	 */
	private ConfitDatabaseOpenHelper _helper = null;

	public SubjectStatusDao(Context context, ConfitDatabaseOpenHelper.DbType dbType) {
		_helper = new ConfitDatabaseOpenHelper(context, dbType);
	}

	/**
	 * ブックマーク済みの題目コード一覧 取得
	 * @return
	 */
	public ArrayList<String> findBookmarkCodeList() {
		// save updates an existing row in place rather than reinserting it, so a code keeps its
		// position in this id order after later changes to its flags.
		return findCodeList("select subject_code from subject_statuses where bookmark_flg = 1 order by id asc",
				null, "findBookmarkCodeList");
	}

	/**
	 * スケジュール登録済みの題目コード一覧 取得
	 * @return
	 */
	public ArrayList<String> findScheduleCodeList() {
		return findCodeList("select subject_code from subject_statuses where schedule_flg = 1 order by id asc",
				null, "findScheduleCodeList");
	}

	/**
	 * セッション内のブックマーク済み題目コード一覧 取得
	 * @param sessionCode
	 * @return
	 */
	public ArrayList<String> findBookmarkCodeListBySessionCode(String sessionCode) {
		// sessionCode is bound as a ? argument rather than joined into the SQL text, so any
		// characters in it are taken literally.
		return findCodeList("select subject_code from subject_statuses where session_code = ? and bookmark_flg = 1 order by id asc",
				new String[] { sessionCode }, "findBookmarkCodeListBySessionCode");
	}

	/**
	 * セッション内のスケジュール登録済み題目コード一覧 取得（引数はセッションコード）
	 * @param sessionCode
	 * @return
	 */
	public ArrayList<String> findScheduleCodeListBySessionCode(String sessionCode) {
		return findCodeList("select subject_code from subject_statuses where session_code = ? and schedule_flg = 1 order by id asc",
				new String[] { sessionCode }, "findScheduleCodeListBySessionCode");
	}

	/**
	 * 題目状態 取得
	 * @param subjectCode
	 * @return
	 */
	public SubjectStatus findByCode(String subjectCode) {
		// Stays null both when no row has the code and when the query throws; the second case is
		// only logged.
		SubjectStatus status = null;
		SQLiteDatabase db = null;
		try {
			db = _helper.getReadableDatabase();
			// Delegates to the overload that takes an open database, so save can run the same
			// lookup on its own connection before closing it.
			status = findByCode(db, subjectCode);
		} catch (Exception e) {
			Logger.error("SubjectStatusDao#findByCode, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return status;
	}

	/**
	 * 題目状態 取得（存在しない場合は未保存の状態を生成）
	 * @param subjectCode
	 * @return
	 */
	public SubjectStatus findByCodeOrCreate(String subjectCode) {
		// The created object has no id and no session code and is not written; it reaches the
		// table only when it is passed to save.
		SubjectStatus status = findByCode(subjectCode);
		if (status == null) {
			status = new SubjectStatus();
			status.setSubjectCode(subjectCode);
			status.setBookmarkFlg(SubjectStatus.FALSE);
			status.setScheduleFlg(SubjectStatus.FALSE);
		}
		return status;
	}

	/**
	 * 題目状態 保存（題目コードが同じ行を更新、無ければ登録）
	 * @param status
	 * @return
	 */
	public SubjectStatus save(SubjectStatus status) {
		// Stays null if any step fails, so a null return means the row was not confirmed as
		// stored.
		SubjectStatus result = null;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("session_code", status.getSessionCode());
			values.put("subject_code", status.getSubjectCode());
			// A null bookmark or schedule flag is stored as FALSE, matching how getSubjectStatus
			// reads a NULL flag back; send flags, timestamps and last-save values are written as
			// given, null included.
			values.put("bookmark_flg", status.getBookmarkFlg() == null ? SubjectStatus.FALSE : status.getBookmarkFlg());
			values.put("schedule_flg", status.getScheduleFlg() == null ? SubjectStatus.FALSE : status.getScheduleFlg());
			values.put("bookmark_send_flg", status.getBookmarkSendFlg());
			values.put("schedule_send_flg", status.getScheduleSendFlg());
			values.put("bookmark_updated_at", status.getBookmarkUpdatedAt());
			values.put("schedule_updated_at", status.getScheduleUpdatedAt());
			values.put("bookmark_last_save", status.getBookmarkLastSave());
			values.put("schedule_last_save", status.getScheduleLastSave());

			// update returns the number of rows changed, so 0 means no row has this subject code
			// yet and the row is inserted instead. Example: saving code X twice inserts on the
			// first call and updates that row on the second. insertOrThrow raises on failure,
			// which lands in the catch and leaves result null.
			if (db.update("subject_statuses", values, "subject_code = ?", new String[] { status.getSubjectCode() }) == 0) {
				db.insertOrThrow("subject_statuses", null, values);
			}
			// Read back on the same open connection before finally closes it, so the caller gets
			// the stored id and the values as the table now holds them.
			result = findByCode(db, status.getSubjectCode());
		} catch (Exception e) {
			Logger.error("SubjectStatusDao#save, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * セッション内の題目状態一覧 取得（ブックマーク用）。フラグの値によらず全行を返す。
	 * @param sessionCode
	 * @return
	 */
	public ArrayList<SubjectStatus> bookmarkListBySessionCode(String sessionCode) {
		return list("select * from subject_statuses where session_code = ? order by id asc",
				new String[] { sessionCode }, "bookmarkListBySessionCode");
	}

	/**
	 * セッション内の題目状態一覧 取得（スケジュール用）。フラグの値によらず全行を返す。
	 * @param sessionCode
	 * @return
	 */
	public ArrayList<SubjectStatus> scheduleListBySessionCode(String sessionCode) {
		return list("select * from subject_statuses where session_code = ? order by id asc",
				new String[] { sessionCode }, "scheduleListBySessionCode");
	}

	/**
	 * ブックマーク未送信の題目状態一覧 取得（送信フラグNULLも未送信）
	 * @return
	 */
	public ArrayList<SubjectStatus> bookmarkNoSyncList() {
		// A row stays in this list until its send flag is written as a nonzero value;
		// getSubjectStatus keeps a NULL send flag as null, so callers see those rows as unsent
		// too.
		return list("select * from subject_statuses where bookmark_send_flg is null or bookmark_send_flg = 0 order by id asc",
				null, "bookmarkNoSyncList");
	}

	/**
	 * スケジュール未送信の題目状態一覧 取得（送信フラグNULLも未送信）
	 * @return
	 */
	public ArrayList<SubjectStatus> scheduleNoSyncList() {
		return list("select * from subject_statuses where schedule_send_flg is null or schedule_send_flg = 0 order by id asc",
				null, "scheduleNoSyncList");
	}

	/**
	 * セッションのブックマーク状態 取得。題目かセッション自身がブックマーク済みならTRUE。
	 * @param sessionCode
	 * @return
	 */
	public Integer getSessionBookmark(String sessionCode) {
		return getSessionFlg("bookmark_flg", sessionCode, "getSessionBookmark");
	}

	/**
	 * セッションのスケジュール状態 取得。題目かセッション自身が登録済みならTRUE。
	 * @param sessionCode
	 * @return
	 */
	public Integer getSessionSchedule(String sessionCode) {
		return getSessionFlg("schedule_flg", sessionCode, "getSessionSchedule");
	}

	/**
	 * ブックマーク件数 取得
	 * @return
	 */
	public int getBookmarkCount() {
		// Counts rows whose flag is exactly 1; a row holding any other nonzero value is not
		// counted here.
		return count("select count(*) from subject_statuses where bookmark_flg = 1", null, "getBookmarkCount");
	}

	/**
	 * スケジュール件数 取得
	 * @return
	 */
	public int getScheduleCount() {
		return count("select count(*) from subject_statuses where schedule_flg = 1", null, "getScheduleCount");
	}

	/**
	 * 全件削除
	 * @return 成功時true
	 */
	public boolean deleteAll() {
		// Becomes true once delete returns without throwing, whether or not any rows existed.
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			db.delete("subject_statuses", null, null);
			result = true;
		} catch (Exception e) {
			Logger.error("SubjectStatusDao#deleteAll, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * flagColumn is joined into the SQL text rather than bound, so it must name a column present
	 * in both tables; the two callers pass only bookmark_flg or schedule_flg. The session code is
	 * bound twice, once for each subquery.
	 */
	private Integer getSessionFlg(String flagColumn, String sessionCode, String name) {
		// A session without subjects keeps its state only in seminar_statuses.
		String sql = "select (select count(*) from subject_statuses where session_code = ? and " + flagColumn + " = 1)"
				+ " + (select count(*) from seminar_statuses where seminar_code = ? and " + flagColumn + " = 1)";
		// The two counts are added in SQL, so one row is returned. Example: 0 flagged subject rows
		// plus 1 flagged seminar_statuses row gives 0 + 1 = 1 > 0, so TRUE. A failed query makes
		// count return 0, which gives FALSE.
		if (count(sql, new String[] { sessionCode, sessionCode }, name) > 0) {
			return SessionStatus.TRUE;
		}
		return SessionStatus.FALSE;
	}

	/**
	 * Reads the first column of the first row; an aggregate such as count(*) without group by
	 * always yields exactly one row, so moveToFirst has a row to land on.
	 */
	private int count(String sql, String[] args, String name) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch (Exception e) {
			Logger.error("SubjectStatusDao#" + name + ", error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * On an empty result moveToFirst leaves the cursor after the last row, so the loop never runs
	 * and an empty list comes back. A failure part-way returns the codes read before it.
	 */
	private ArrayList<String> findCodeList(String sql, String[] args, String name) {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("SubjectStatusDao#" + name + ", error=" + e.getMessage());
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
	 * Same cursor walk as findCodeList, but each row is mapped through getSubjectStatus, so every
	 * query passed in must select all the columns that method reads.
	 */
	private ArrayList<SubjectStatus> list(String sql, String[] args, String name) {
		ArrayList<SubjectStatus> list = new ArrayList<SubjectStatus>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(getSubjectStatus(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("SubjectStatusDao#" + name + ", error=" + e.getMessage());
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
	 * Uses the caller's open database and never closes it, so save can call it before its own
	 * finally closes the connection; exceptions pass up to the caller's catch. Only the first
	 * matching row is used.
	 */
	private SubjectStatus findByCode(SQLiteDatabase db, String subjectCode) {
		SubjectStatus status = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from subject_statuses where subject_code = ?", new String[] { subjectCode });
			if (cursor.moveToFirst()) {
				status = getSubjectStatus(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return status;
	}

	private SubjectStatus getSubjectStatus(Cursor cursor) {
		// A NULL bookmark or schedule flag reads as FALSE; a NULL send flag stays null (unsent).
		SubjectStatus status = new SubjectStatus();
		// Columns are looked up by name, not position, so the select * queries here must keep
		// these column names.
		status.setId(cursor.getLong(cursor.getColumnIndex("id")));
		status.setSessionCode(cursor.getString(cursor.getColumnIndex("session_code")));
		status.setSubjectCode(cursor.getString(cursor.getColumnIndex("subject_code")));
		Integer flg = getInteger(cursor, "bookmark_flg");
		status.setBookmarkFlg(flg == null ? SubjectStatus.FALSE : flg);
		flg = getInteger(cursor, "schedule_flg");
		status.setScheduleFlg(flg == null ? SubjectStatus.FALSE : flg);
		status.setBookmarkSendFlg(getInteger(cursor, "bookmark_send_flg"));
		status.setScheduleSendFlg(getInteger(cursor, "schedule_send_flg"));
		status.setBookmarkUpdatedAt(cursor.getString(cursor.getColumnIndex("bookmark_updated_at")));
		status.setScheduleUpdatedAt(cursor.getString(cursor.getColumnIndex("schedule_updated_at")));
		status.setBookmarkLastSave(cursor.getString(cursor.getColumnIndex("bookmark_last_save")));
		status.setScheduleLastSave(cursor.getString(cursor.getColumnIndex("schedule_last_save")));
		return status;
	}

	/**
	 * isNull is checked first so that a NULL column comes back as null instead of the number
	 * getInt would give, which keeps an unsent NULL send flag apart from 0.
	 */
	private static Integer getInteger(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return cursor.isNull(index) ? null : Integer.valueOf(cursor.getInt(index));
	}
}
