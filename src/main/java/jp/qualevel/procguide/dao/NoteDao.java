/*
 * Stores free-text notes in the notes table, addressed by target kind and target code, with
 * lookup, save, delete, per-target listing and counting. Each public method opens its own
 * database, closes cursor and database in finally, and on an exception logs it and returns null,
 * false, an empty list or 0. save chooses between insert and update from the note's id, then
 * re-reads the row so the caller gets what the table holds.
 */
package jp.qualevel.procguide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.qualevel.procguide.db.UserDatabaseOpenHelper;
import jp.qualevel.procguide.model.Note;
import jp.qualevel.procguide.util.Logger;

/**
 * メモDao (notes)
 * target 0:セッション 1:出展者 2:題目
 */
public class NoteDao {

	private UserDatabaseOpenHelper _helper = null;

	public NoteDao(Context context) {
		_helper = new UserDatabaseOpenHelper(context);
	}

	/**
	 * メモ 取得
	 * @param target
	 * @param targetCode
	 * @return
	 */
	public Note findByTargetCode(int target, String targetCode) {
		Note note = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			// A null code has no note (target_code is not null).
			if (targetCode != null) {
				// If several notes share target and code, only the first row is mapped, which is
				// the one with the lowest id.
				cursor = db.rawQuery("select * from notes where target = ? and target_code = ? order by id asc",
						new String[] { String.valueOf(target), targetCode });
				if (cursor.moveToFirst()) {
					note = getNote(cursor);
				}
			}
		} catch (Exception e) {
			Logger.error("NoteDao#findByTargetCode, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return note;
	}

	/**
	 * メモ 保存（IDが無ければ登録、あれば更新）
	 * @param note
	 * @return
	 */
	public Note save(Note note) {
		Note result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("target", note.getTarget());
			values.put("target_code", note.getTargetCode());
			values.put("detail", note.getDetail());
			Long id = note.getId();
			// A null id means the note has never been stored, and insertOrThrow returns the new
			// row id for the re-read below. A non-null id updates that row in place; if no row has
			// that id, nothing changes, the re-read finds nothing, and null is returned.
			if (id == null) {
				id = db.insertOrThrow("notes", null, values);
			} else {
				db.update("notes", values, "id = ?", new String[] { String.valueOf(id) });
			}
			// Reading back by id through the open database returns the stored values, including
			// the generated id of a new note.
			cursor = db.rawQuery("select * from notes where id = ?", new String[] { String.valueOf(id) });
			if (cursor.moveToFirst()) {
				result = getNote(cursor);
			}
		} catch (Exception e) {
			Logger.error("NoteDao#save, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * メモ 削除
	 * @param note
	 * @return 成功時true
	 */
	public boolean delete(Note note) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = _helper.getWritableDatabase();
			// true means the delete ran without throwing, even if no row had that id.
			db.delete("notes", "id = ?", new String[] { String.valueOf(note.getId()) });
			result = true;
		} catch (Exception e) {
			Logger.error("NoteDao#delete, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 対象種別のメモ一覧 取得
	 * @param target
	 * @return
	 */
	public ArrayList<Note> list_sort_by_target(int target) {
		ArrayList<Note> list = new ArrayList<Note>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery("select * from notes where target = ? order by id asc",
					new String[] { String.valueOf(target) });
			// On an empty result moveToFirst leaves the cursor after the last row, so an empty
			// list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(getNote(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("NoteDao#list_sort_by_target, error=" + e.getMessage());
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
	 * 対象種別のメモ件数 取得
	 * @param target
	 * @return
	 */
	public int getNoteCount(int target) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from notes where target = ?",
					new String[] { String.valueOf(target) });
			cursor.moveToFirst();
			// count(*) always returns one row, so a target with no notes gives 0.
			count = cursor.getInt(0);
		} catch (Exception e) {
			Logger.error("NoteDao#getNoteCount, error=" + e.getMessage());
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

	private Note getNote(Cursor cursor) {
		Note note = new Note();
		// Columns are looked up by name, so getNote accepts any select * row of notes.
		note.setId(cursor.getLong(cursor.getColumnIndex("id")));
		note.setTarget(cursor.getInt(cursor.getColumnIndex("target")));
		note.setTargetCode(cursor.getString(cursor.getColumnIndex("target_code")));
		note.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
		return note;
	}
}
