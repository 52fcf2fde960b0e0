/*
 * Key/value store in the properties table: findByKey reads one entry, save upserts by key and
 * returns the stored row, and delete removes an entry by key. Each public method opens its own
 * database and closes it in finally. The shared private findByKey works on an already open
 * database, so save can read back before closing. Failures are logged and give null or false.
 */
package jp.qualevel.procguide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.qualevel.procguide.db.UserDatabaseOpenHelper;
import jp.qualevel.procguide.model.Property;
import jp.qualevel.procguide.util.Logger;

/**
 * プロパティDao (properties)
 */
public class PropertyDao {

	private UserDatabaseOpenHelper _helper = null;

	public PropertyDao(Context context) {
		_helper = new UserDatabaseOpenHelper(context);
	}

	/**
	 * プロパティ 取得
	 * @param key
	 * @return
	 */
	public Property findByKey(String key) {
		Property property = null;
		SQLiteDatabase db = null;
		try {
			db = _helper.getReadableDatabase();
			property = findByKey(db, key);
		} catch (Exception e) {
			Logger.error("PropertyDao#findByKey, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return property;
	}

	/**
	 * プロパティ 保存（キーが同じ行を更新、無ければ登録）
	 * @param property
	 * @return
	 */
	public Property save(Property property) {
		Property result = null;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("key", property.getKey());
			values.put("value", property.getValue());
			// Updates by key and inserts only when nothing matched, so each key keeps one row and
			// saving an existing key replaces its value.
			if (db.update("properties", values, "key = ?", new String[] { property.getKey() }) == 0) {
				db.insertOrThrow("properties", null, values);
			}
			result = findByKey(db, property.getKey());
		} catch (Exception e) {
			Logger.error("PropertyDao#save, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * プロパティ 削除
	 * @param property
	 * @return 成功時true
	 */
	public boolean delete(Property property) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			// true when the delete ran without throwing, whether or not the key existed.
			db.delete("properties", "key = ?", new String[] { property.getKey() });
			result = true;
		} catch (Exception e) {
			Logger.error("PropertyDao#delete, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * The caller owns db, and only the cursor is closed here; exceptions pass to the caller's
	 * catch. Returns null when the key has no row.
	 */
	private Property findByKey(SQLiteDatabase db, String key) {
		Property property = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from properties where key = ?", new String[] { key });
			if (cursor.moveToFirst()) {
				property = new Property();
				property.setKey(cursor.getString(cursor.getColumnIndex("key")));
				property.setValue(cursor.getString(cursor.getColumnIndex("value")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return property;
	}
}
