/*
 * Read-only lookup of exhibitor categories in ZSECTIONS. list returns all sections sorted by
 * ZSECTION_SORT, and findByCode returns the first section with a given code. Both open and close
 * the database on each call, map rows with getSection, and on an exception log it and return an
 * empty list or null.
 */
package jp.qualevel.procguide.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.qualevel.procguide.db.DatabaseOpenHelper;
import jp.qualevel.procguide.model.Section;
import jp.qualevel.procguide.util.Logger;

/**
 * 出展者カテゴリDao (ZSECTIONS)
 */
public class SectionDao {

	private DatabaseOpenHelper _helper = null;

	public SectionDao(Context context) {
		_helper = new DatabaseOpenHelper(context);
	}

	/**
	 * カテゴリ一覧 取得
	 * @return
	 */
	public ArrayList<Section> list() {
		ArrayList<Section> list = new ArrayList<Section>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery("select * from ZSECTIONS order by ZSECTION_SORT asc", null);
			// With no rows, moveToFirst leaves the cursor after the last row and the list stays
			// empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(getSection(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("SectionDao#list, error=" + e.getMessage());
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
	 * カテゴリ 取得
	 * @param code
	 * @return
	 */
	public Section findByCode(String code) {
		Section section = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery("select * from ZSECTIONS where ZSECTION_CODE = ?", new String[] { code });
			// section stays null when no row has this code.
			if (cursor.moveToFirst()) {
				section = getSection(cursor);
			}
		} catch (Exception e) {
			Logger.error("SectionDao#findByCode, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return section;
	}

	private Section getSection(Cursor cursor) {
		Section section = new Section();
		// Only the code and both names are mapped; the sort column orders the query but is not
		// copied.
		section.setCode(cursor.getString(cursor.getColumnIndex("ZSECTION_CODE")));
		section.setNameJa(cursor.getString(cursor.getColumnIndex("ZNAME_JA")));
		section.setNameEn(cursor.getString(cursor.getColumnIndex("ZNAME_EN")));
		return section;
	}
}
