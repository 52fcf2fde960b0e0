/*
 * Reads and writes per-exhibitor bookmark, schedule and visited flags, plus bookmark sync fields,
 * in the exhibitor_statuses table. Every public method opens its own database from the helper,
 * runs one query or upsert, and closes cursor and database in finally. On any exception it logs
 * the error and returns an empty default: null, an empty list, 0 or false. The code-list finders
 * share findCodeList with different where clauses, and save re-reads its row through the private
 * findByCode before the database is closed.
 */
package jp.qualevel.procguide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.util.Logger;

/**
 * 出展者状態Dao (exhibitor_statuses)
 */
public class ExhibitorStatusDao {

	/**
	 * Created once per DAO; each call takes a fresh database from it and closes that database
	 * before returning.
	 */
	private ConfitDatabaseOpenHelper _helper = null;

	/**
	 * ユーザDBを使用する
	 */
	public ExhibitorStatusDao(Context context) {
		this(context, ConfitDatabaseOpenHelper.DbType.UserDb);
	}

	/**
	 * dbType selects which database ConfitDatabaseOpenHelper opens; the one-argument constructor
	 * passes UserDb.
	 */
	public ExhibitorStatusDao(Context context, ConfitDatabaseOpenHelper.DbType dbType) {
		_helper = new ConfitDatabaseOpenHelper(context, dbType);
	}

	/**
	 * ブックマーク済みの出展者コード一覧 取得
	 * @return
	 */
	public ArrayList<String> findBookmarkCodeList() {
		return findCodeList("bookmark_flg = 1", "findBookmarkCodeList");
	}

	/**
	 * 行動予定登録済みの出展者コード一覧 取得
	 * @return
	 */
	public ArrayList<String> findScheduleCodeList() {
		return findCodeList("schedule_flg = 1", "findScheduleCodeList");
	}

	/**
	 * 来場済みの出展者コード一覧 取得
	 * @return
	 */
	public ArrayList<String> findVisitedCodeList() {
		return findCodeList("visited_flg = 1", "findVisitedCodeList");
	}

	/**
	 * ブックマーク済みかつ未来場の出展者コード一覧 取得
	 * @return
	 */
	public ArrayList<String> findBookmarkAndNotVisitedCodeList() {
		// ifnull is needed because visited_flg <> 1 evaluates to NULL, not true, when the column
		// is NULL; a row with bookmark_flg 1 and visited_flg NULL is therefore returned here.
		return findCodeList("bookmark_flg = 1 and ifnull(visited_flg, 0) <> 1", "findBookmarkAndNotVisitedCodeList");
	}

	/**
	 * 未ブックマークかつ来場済みの出展者コード一覧 取得
	 * @return
	 */
	public ArrayList<String> findNotBookmarkAndVisitedCodeList() {
		// Same ifnull reasoning as above, applied to bookmark_flg, so a NULL bookmark flag counts
		// as not bookmarked.
		return findCodeList("ifnull(bookmark_flg, 0) <> 1 and visited_flg = 1", "findNotBookmarkAndVisitedCodeList");
	}

	/**
	 * ブックマーク済みかつ来場済みの出展者コード一覧 取得
	 * @return
	 */
	public ArrayList<String> findBookmarkAndVisitedCodeList() {
		return findCodeList("bookmark_flg = 1 and visited_flg = 1", "findBookmarkAndVisitedCodeList");
	}

	/**
	 * 出展者状態 取得
	 * @param exhibitorCode
	 * @return
	 */
	public ExhibitorStatus findByCode(String exhibitorCode) {
		// Stays null both when no row matches and when opening or querying fails; a failure only
		// reaches the log.
		ExhibitorStatus status = null;
		SQLiteDatabase db = null;
		try {
			db = _helper.getReadableDatabase();
			status = findByCode(db, exhibitorCode);
		} catch (Exception e) {
			Logger.error("ExhibitorStatusDao#findByCode, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return status;
	}

	/**
	 * 出展者状態 保存（出展者コードが同じ行を更新、無ければ登録）
	 * @param status
	 * @return
	 */
	public ExhibitorStatus save(ExhibitorStatus status) {
		ExhibitorStatus result = null;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Null bookmark, schedule and visited flags are stored as FALSE. The send flag,
			// timestamps and last-save value are written as given, so a null send flag stays NULL
			// and getNoSyncBookmarkList skips that row.
			values.put("exhibitor_code", status.getExhibitorCode());
			values.put("bookmark_flg", status.getBookmarkFlg() == null ? ExhibitorStatus.FALSE : status.getBookmarkFlg());
			values.put("schedule_flg", status.getScheduleFlg() == null ? ExhibitorStatus.FALSE : status.getScheduleFlg());
			values.put("bookmark_send_flg", status.getBookmarkSendFlg());
			values.put("bookmark_updated_at", status.getBookmarkUpdatedAt());
			values.put("bookmark_last_save", status.getBookmarkLastSave());
			values.put("visited_flg", status.getVisitedFlg() == null ? ExhibitorStatus.FALSE : status.getVisitedFlg());

			// update returns the number of rows matching exhibitor_code, and a row is inserted
			// only when that number is 0, so saving the same code twice never adds a second row.
			// If insertOrThrow fails, the catch logs the error and the result stays null.
			if (db.update("exhibitor_statuses", values, "exhibitor_code = ?", new String[] { status.getExhibitorCode() }) == 0) {
				db.insertOrThrow("exhibitor_statuses", null, values);
			}
			// Re-reading through the still-open db returns what the table now holds, including
			// flags defaulted to FALSE.
			result = findByCode(db, status.getExhibitorCode());
		} catch (Exception e) {
			Logger.error("ExhibitorStatusDao#save, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * ブックマーク未送信の出展者状態一覧 取得（送信フラグNULLは利用者が変更していない行）
	 * @return
	 */
	public ArrayList<ExhibitorStatus> getNoSyncBookmarkList() {
		ArrayList<ExhibitorStatus> list = new ArrayList<ExhibitorStatus>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			// bookmark_send_flg = 0 is not true for NULL, so rows whose send flag was never set
			// are left out; the rest come back in id order.
			cursor = db.rawQuery("select * from exhibitor_statuses where bookmark_send_flg = 0 order by id asc", null);
			// On an empty cursor moveToFirst leaves the position after the last row, so the loop
			// never runs and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(getExhibitorStatus(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("ExhibitorStatusDao#getNoSyncBookmarkList, error=" + e.getMessage());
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
	 * ブックマーク件数 取得
	 * @return
	 */
	public int getBookmarkCount() {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			// count(*) always yields exactly one row, so reading column 0 is valid even when
			// nothing matches; the count is then 0.
			cursor = db.rawQuery("select count(*) from exhibitor_statuses where bookmark_flg = 1", null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch (Exception e) {
			Logger.error("ExhibitorStatusDao#getBookmarkCount, error=" + e.getMessage());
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
	 * 全件削除
	 * @return 成功時true
	 */
	public boolean deleteAll() {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			// A null where clause deletes every row; true means the delete ran without throwing,
			// not that any row existed.
			db.delete("exhibitor_statuses", null, null);
			result = true;
		} catch (Exception e) {
			Logger.error("ExhibitorStatusDao#deleteAll, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * where is appended to the SQL as it stands, and the callers in this class pass fixed
	 * conditions; name only labels the log line, for example
	 * "ExhibitorStatusDao#findScheduleCodeList, error=...". Codes come back in id order.
	 */
	private ArrayList<String> findCodeList(String where, String name) {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery("select exhibitor_code from exhibitor_statuses where " + where + " order by id asc", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("ExhibitorStatusDao#" + name + ", error=" + e.getMessage());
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
	 * Runs on a database the caller opened and leaves closing it to the caller; only the cursor is
	 * closed here. Exceptions are not caught, so they reach the caller's catch. If several rows
	 * share the code, only the first row returned is mapped.
	 */
	private ExhibitorStatus findByCode(SQLiteDatabase db, String exhibitorCode) {
		ExhibitorStatus status = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from exhibitor_statuses where exhibitor_code = ?", new String[] { exhibitorCode });
			if (cursor.moveToFirst()) {
				status = getExhibitorStatus(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return status;
	}

	/**
	 * Maps the cursor's current row by column name, so the column order of select * does not
	 * matter.
	 */
	private ExhibitorStatus getExhibitorStatus(Cursor cursor) {
		// NULL bookmark, schedule and visited flags read as FALSE; a NULL send flag stays null (a row
		// saved on viewing, with nothing to send).
		ExhibitorStatus status = new ExhibitorStatus();
		status.setExhibitorCode(cursor.getString(cursor.getColumnIndex("exhibitor_code")));
		Integer flg = getInteger(cursor, "bookmark_flg");
		status.setBookmarkFlg(flg == null ? ExhibitorStatus.FALSE : flg);
		flg = getInteger(cursor, "schedule_flg");
		status.setScheduleFlg(flg == null ? ExhibitorStatus.FALSE : flg);
		flg = getInteger(cursor, "visited_flg");
		status.setVisitedFlg(flg == null ? ExhibitorStatus.FALSE : flg);
		status.setBookmarkSendFlg(getInteger(cursor, "bookmark_send_flg"));
		status.setBookmarkUpdatedAt(cursor.getString(cursor.getColumnIndex("bookmark_updated_at")));
		status.setBookmarkLastSave(cursor.getString(cursor.getColumnIndex("bookmark_last_save")));
		return status;
	}

	/**
	 * getInt alone cannot tell NULL from 0, so isNull is checked first: a bookmark_send_flg of
	 * NULL yields null, while 0 yields 0.
	 */
	private static Integer getInteger(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return cursor.isNull(index) ? null : Integer.valueOf(cursor.getInt(index));
	}
}
