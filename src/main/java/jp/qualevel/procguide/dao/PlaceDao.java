/*
 * Gives read-only access to venue places in ZPLACES, taken from the DatabaseOpenHelper database.
 * The public finders hand their SQL to two shared helpers. find maps the first matching row or
 * returns null, and list maps every row in query order. Both open and close the database on each
 * call and log failures, returning null or an empty list.
 */
package jp.qualevel.procguide.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.qualevel.procguide.db.DatabaseOpenHelper;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.util.Logger;

/**
 * 会場情報Dao (ZPLACES)
 */
public class PlaceDao {

	private DatabaseOpenHelper _helper = null;

	public PlaceDao(Context context) {
		_helper = new DatabaseOpenHelper(context);
	}

	/**
	 * 会場情報 取得
	 * @param id
	 * @return
	 */
	public Place findById(Long id) {
		return find("select * from ZPLACES where Z_PK = ?", String.valueOf(id), "findById");
	}

	/**
	 * 会場情報 取得
	 * @param code
	 * @return
	 */
	public Place findByCode(String code) {
		return find("select * from ZPLACES where ZPLACE_CODE = ?", code, "findByCode");
	}

	/**
	 * 会場一覧 取得
	 * @return
	 */
	public ArrayList<Place> list() {
		return list("select * from ZPLACES order by ZHALL_SORT asc", "list");
	}

	/**
	 * 地図上の位置が異なる会場一覧 取得
	 * @return
	 */
	public ArrayList<Place> uniquePointPlaces() {
		// group by ZLX, ZLY collapses places that share a point into one row. For example, places
		// at (10, 20), (10, 20) and (30, 40) give two entries. SQLite decides which place in a
		// group supplies the other columns.
		return list("select * from ZPLACES group by ZLX, ZLY order by ZHALL_SORT asc", "uniquePointPlaces");
	}

	/**
	 * sql must contain exactly one ? placeholder, which arg fills; name only labels the log line.
	 */
	private Place find(String sql, String arg, String name) {
		Place place = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { arg });
			if (cursor.moveToFirst()) {
				place = getPlace(cursor);
			}
		} catch (Exception e) {
			Logger.error("PlaceDao#" + name + ", error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return place;
	}

	/**
	 * sql must take no arguments, because null is passed as the bind array.
	 */
	private ArrayList<Place> list(String sql, String name) {
		ArrayList<Place> list = new ArrayList<Place>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(getPlace(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("PlaceDao#" + name + ", error=" + e.getMessage());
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

	private Place getPlace(Cursor cursor) {
		Place place = new Place();
		place.setId(cursor.getLong(cursor.getColumnIndex("Z_PK")));
		place.setPlaceCode(cursor.getString(cursor.getColumnIndex("ZPLACE_CODE")));
		place.setHallJa(cursor.getString(cursor.getColumnIndex("ZHALL_JA")));
		place.setHallEn(cursor.getString(cursor.getColumnIndex("ZHALL_EN")));
		place.setPlaceJa(cursor.getString(cursor.getColumnIndex("ZPLACE_JA")));
		place.setPlaceEn(cursor.getString(cursor.getColumnIndex("ZPLACE_EN")));
		// ZLX and ZLY are read as ints; they are the columns the grouping in uniquePointPlaces
		// compares.
		place.setLx(cursor.getInt(cursor.getColumnIndex("ZLX")));
		place.setLy(cursor.getInt(cursor.getColumnIndex("ZLY")));
		return place;
	}
}
