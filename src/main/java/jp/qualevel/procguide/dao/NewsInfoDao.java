/*
 * Records the read state of news items in news_info, keyed by news id. save upserts a row, and
 * getAlreadyReadList returns the ids marked read for one type. Each call opens and closes its own
 * database and logs any failure instead of throwing.
 */
package jp.qualevel.procguide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.qualevel.procguide.db.UserDatabaseOpenHelper;
import jp.qualevel.procguide.model.News;
import jp.qualevel.procguide.util.Logger;

/**
 * お知らせ既読情報Dao (news_info)
 */
public class NewsInfoDao {

	private UserDatabaseOpenHelper _helper = null;

	public NewsInfoDao(Context context) {
		_helper = new UserDatabaseOpenHelper(context);
	}

	/**
	 * 既読状態 保存（お知らせIDが同じ行を更新、無ければ登録）
	 * @param news
	 * @param type 0:主催者のお知らせ 1:出展者のお知らせ
	 * @param alreadyRead
	 * @return 成功時true
	 */
	public boolean save(News news, int type, boolean alreadyRead) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("key", news.getId());
			values.put("type", type);
			values.put("already_read", alreadyRead ? 1 : 0);
			// The row is updated by key first and inserted only if nothing matched, so each news
			// id keeps one row. An update also overwrites type, so saving an id again with the
			// other type moves it to that type's list.
			if (db.update("news_info", values, "key = ?", new String[] { news.getId() }) == 0) {
				db.insertOrThrow("news_info", null, values);
			}
			// Reached only if neither the update nor the insert threw; on failure the catch logs
			// the error and false is returned.
			result = true;
		} catch (Exception e) {
			Logger.error("NewsInfoDao#save, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 既読の主催者お知らせID一覧 取得
	 * @return
	 */
	public ArrayList<String> getAlreadyReadList() {
		// Delegates with type 0.
		return getAlreadyReadList(0);
	}

	/**
	 * 既読のお知らせID一覧 取得
	 * @param type 0:主催者のお知らせ 1:出展者のお知らせ
	 * @return
	 */
	public ArrayList<String> getAlreadyReadList(int type) {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			// Only rows with already_read 1 qualify, so saving with alreadyRead false hides an id
			// again; ids come back in id order, earliest-inserted first.
			cursor = db.rawQuery("select key from news_info where type = ? and already_read = 1 order by id asc",
					new String[] { String.valueOf(type) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("NewsInfoDao#getAlreadyReadList, error=" + e.getMessage());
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
}
