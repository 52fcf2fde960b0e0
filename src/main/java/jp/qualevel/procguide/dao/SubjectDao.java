/*
 * Reads and writes subject rows in the ZSUBJECTS table and turns them into Subject models, plus
 * joined search rows that carry their session and place. Every public method opens its own
 * database handle from _helper, runs one query or change, maps rows through getSeminarDetail, and
 * closes the cursor and handle in finally. Any exception is logged and turned into a default
 * result: null, false, an empty list or 0. search and the two search-neighbour lookups share
 * buildSearchSQL, and getSearchDetail splits each joined row into a Subject, Session and Place.
 * The bookmark and schedule lists first get subject codes from SubjectStatusDao on the user
 * database, then bind them into the IN list built by createBkmAndSchSql.
 */
package jp.qualevel.procguide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.db.DatabaseOpenHelper;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.SearchCondition;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionDetailItem;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StringUtils;

/**
 * 題目情報Dao
 */
public class SubjectDao {

	/**
	 * Opener for the database that holds ZSUBJECTS, ZSESSIONS and ZPLACES. Each method gets a
	 * fresh handle from it and closes that handle before returning.
	 */
	private DatabaseOpenHelper _helper = null;

	/**
	 * Kept only so bookmarkList and scheduleList can build a SubjectStatusDao on the user
	 * database.
	 */
	private Context _context;

	public SubjectDao(Context context) {
		_helper = new DatabaseOpenHelper(context);
		_context = context;
	}

	/**
	 * 題目情報 登録
	 * @param subject
	 * @return
	 */
	public Subject save(Subject subject) {
		// Inserts when the subject has no id and updates the row with that Z_PK otherwise. It then
		// reads the stored row back, so the caller gets the id the database assigned. If the
		// insert fails, db.insert returns -1, findById(-1) finds nothing, and the result is null.
		// An update of an id that has no row changes nothing, and the result is also null.
		SQLiteDatabase db = null;
		Long id = null;
		Subject s = null;
		try {
			db = _helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ZSESSION", subject.getSessionId());
			values.put("ZSORT", subject.getSort());
			values.put("ZCODE", subject.getCode());
			values.put("ZAFFILIATION_JA", subject.getAffiliationJa());
			values.put("ZAFFILIATION_EN", subject.getAffiliationEn());
			values.put("ZKEYWORD_JA", subject.getKeywordJa());
			values.put("ZKEYWORD_EN", subject.getKeywordEn());
			values.put("ZSPEAKER_JA", subject.getSpeakerJa());
			values.put("ZSPEAKER_EN", subject.getSpeakerEn());
			values.put("ZSUMMARY_JA", subject.getSummaryJa());
			values.put("ZSUMMARY_EN", subject.getSummaryEn());
			values.put("ZTITLE_JA", subject.getTitleJa());
			values.put("ZTITLE_EN", subject.getTitleEn());
			values.put("ZSTARTTIME", subject.getStartTime());
			values.put("ZENDTIME", subject.getEndTime());
			values.put("ZCLASSIFICATION", subject.getClassification());
			values.put("ZSUBTITLE_JA", subject.getSubtitleJa());
			values.put("ZSUBTITLE_EN", subject.getSubtitleEn());
			values.put("ZOTHER_JA", subject.getOtherJa());
			values.put("ZOTHER_EN", subject.getOtherEn());
			values.put("ZOUTLINE_JA", subject.getOutlineJa());
			values.put("ZOUTLINE_EN", subject.getOutlineEn());
			values.put("ZWITHDRAW_FLG", subject.getWithdrawFlg());
			values.put("ZPDF_FLG", subject.getPdfFlg());
			values.put("ZSPECIAL", subject.getSpecial());

			// The id is taken from the model before branching. In the insert case it is replaced
			// by the new row id, which is then used for the reload below.
			id = subject.getId();
			if (id == null) {
				// 新規登録
				id = db.insert("ZSUBJECTS", null, values);
			} else {
				// 題目情報更新
				db.update("ZSUBJECTS", values, "Z_PK = ?", new String[] { String.valueOf(id) });
			}

			// Reloads through findById, which opens and closes its own handle. The returned
			// Subject therefore reflects exactly what getSeminarDetail reads back from the table.
			s = findById(id);

		} catch (Exception e) {
			Logger.error("SeminarDetailDao#save, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return s;
	}

	/**
	 * 題目情報 削除
	 * @param seminar_detail
	 * @return 成功時true
	 */
	public boolean delete(Subject seminar_detail) {

		// Deletes one row by the subject's Z_PK.
		SQLiteDatabase db = null;
		boolean result = false;

		try {
			db = _helper.getWritableDatabase();

			// The affected-row count from db.delete is not checked. The method returns true
			// whenever no exception occurs, including when no row had that id.
			db.delete("ZSUBJECTS", "Z_PK = ?", new String[] { String.valueOf(seminar_detail.getId()) });

			result = true;
		} catch (Exception e) {
			Logger.error("SeminarDao#delete, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * セッションIDに該当する題目情報をDB上から削除する
	 * @param sessionId
	 * @return 成功時true
	 */
	public boolean deleteBySessionId(Long sessionId) {

		// Removes every subject of one session in a single statement. It returns true even when
		// the session had no subjects.
		SQLiteDatabase db = null;
		boolean result = false;

		try {
			db = _helper.getWritableDatabase();

			db.delete("ZSUBJECTS", "ZSESSION = ?", new String[] { String.valueOf(sessionId) });

			result = true;
		} catch (Exception e) {
			Logger.error("SeminarDao#delete, error=" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 題目情報 取得
	 * @param code
	 * @return
	 */
	public Subject findByCode(String code) {
		// Looks up a subject by its ZCODE. When several rows share the code, only the first row of
		// the cursor is mapped.
		Subject seminar = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.query("ZSUBJECTS", null, "ZCODE = ?", new String[] { code }, null, null,
					null);
			// Returning from inside try still runs the finally block, so the cursor and handle are
			// closed on this early exit too.
			if (cursor.getCount() == 0)
				return null;
			cursor.moveToFirst();
			seminar = getSeminarDetail(cursor);

		} catch (Exception e) {
			Logger.error("SeminarDetailDao#findByCode, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return seminar;
	}

	/**
	 * 題目情報 取得
	 * @param id
	 * @return
	 */
	public Subject findById(Long id) {
		// Returns the mapped row for the given Z_PK, or null when no row exists or the query
		// fails. The early returns inside try still close the cursor and handle in finally.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			cursor = db.query("ZSUBJECTS", null, "Z_PK=?", new String[] { String.valueOf(id) },
					null, null, null);
			if (cursor.getCount() == 0)
				return null;
			cursor.moveToFirst();
			return getSeminarDetail(cursor);
		} catch (Exception e) {
			Logger.error("SeminarDetailDao#findById, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * セッションID関連の題目リスト 取得
	 * @param sessionId
	 * @return
	 */
	public ArrayList<Subject> listBySeminarId(Long sessionId) {
		// Lists the non-withdrawn subjects of a session ordered by ZSORT ascending. The session id
		// is written into the SQL text rather than bound as a parameter. Failures are logged and
		// yield an empty list instead of an exception.
		ArrayList<Subject> list = new ArrayList<Subject>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();

			StringBuilder sql = new StringBuilder();
			sql.append("select * ")
					.append("from ZSUBJECTS ")
					.append("where ZSESSION = ")
					.append(sessionId)
					.append(" and ZWITHDRAW_FLG = 0 ")
					.append("order by ZSORT asc");
			Logger.debug("SQL: "+sql.toString());

			cursor = db.rawQuery(sql.toString(), null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and the list stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(getSeminarDetail(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("SeminarDetailDao#list, error=" + e.getMessage());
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
	 * ブックマーク一覧表示時、該当データのみ取得
	 *
	 * @param sessionId
	 * @return
	 */
	public ArrayList<Subject> bookmarkList(Long sessionId) {
		// Returns the subjects of one session whose codes are bookmarked, ordered by ZSORT. The
		// bookmark codes live in the user database, so they cannot be joined in SQL and are passed
		// as bound parameters instead.
		ArrayList<Subject> list = new ArrayList<Subject>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();

			// ブックマーク済みの題目コードを取得
			SubjectStatusDao ssDao = new SubjectStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
			// Codes come from a second database opened through SubjectStatusDao with
			// DbType.UserDb, not from _helper.
			ArrayList<String> bCodes = ssDao.findBookmarkCodeList();

			// 抽出データ取得のためのSQL実行（題目コードが含まれている事)
			StringBuilder inValue = new StringBuilder(200);
			// Builds one placeholder per code. For example, 3 codes give "?,?,?," before the
			// trailing comma is removed.
			for (int i = 0; i < bCodes.size(); i++) {
				inValue.append("?,");
			}
			// The trailing comma is dropped only when at least one placeholder exists. With no
			// bookmarks the list stays empty and the SQL becomes ZCODE IN (), which SQLite accepts
			// and which matches no row.
			if (bCodes.size() > 0) {
				inValue.deleteCharAt(inValue.length() - 1);
			}
			// The codes array lines up one-to-one with the placeholders, so the number of bound
			// arguments always equals the number of question marks.
			cursor = db.rawQuery(createBkmAndSchSql(sessionId, inValue.toString()),
					bCodes.toArray(new String[bCodes.size()]));

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(getSeminarDetail(cursor));
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
			Logger.error("SubjectDao#bookmarkList, error=" + e.getMessage());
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
	 * スケジュール一覧表示時、該当データのみ取得
	 *
	 * @param sessionId
	 * @return
	 */
	public ArrayList<Subject> scheduleList(Long sessionId) {
		// Same flow as bookmarkList, but driven by the codes that have a schedule entry in the
		// user database.
		ArrayList<Subject> list = new ArrayList<Subject>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();

			// スケジュール登録済みの題目コードを取得
			SubjectStatusDao ssDao = new SubjectStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
			ArrayList<String> sCodes = ssDao.findScheduleCodeList();

			// 抽出データ取得のためのSQL実行（題目コードが含まれている事)
			StringBuilder inValue = new StringBuilder(200);
			// Placeholder count matches sCodes. For example, 2 codes give "?,?" after the trailing
			// comma below is removed.
			for (int i = 0; i < sCodes.size(); i++) {
				inValue.append("?,");
			}
			if (sCodes.size() > 0) {
				inValue.deleteCharAt(inValue.length() - 1);
			}
			cursor = db.rawQuery(createBkmAndSchSql(sessionId, inValue.toString()),
					sCodes.toArray(new String[sCodes.size()]));

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(getSeminarDetail(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Logger.error("SubjectDao#scheduleList, error=" + e.getMessage());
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
	 * 指定コードのうちDBに存在する題目数 取得
	 *
	 * @param codes
	 * @return
	 */
	public int countExistSubject(ArrayList<String> codes) {
		// Counts ZSUBJECTS rows whose ZCODE is among the given codes. For example, codes [A, B, C]
		// where only A and C are stored give 2. Two stored rows sharing one code would both be
		// counted.
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();

			String sql = "select count(*) from ZSUBJECTS where ZCODE in (";
			// The comma is added only between placeholders. For example, size 3 gives "?,?,?", and
			// an empty list gives "in ()", which SQLite treats as matching nothing, so the count
			// is 0.
			for (int i = 0; i < codes.size(); i++) {
				sql += "?";
				if (i < codes.size() - 1)
					sql += ",";
			}
			sql += ")";

			cursor = db.rawQuery(sql, codes.toArray(new String[codes.size()]));
			cursor.moveToFirst();

			// count(*) without GROUP BY always yields exactly one row, so reading column 0 of the
			// first row is enough.
			count = cursor.getInt(0);

		} catch (Exception e) {
			Logger.error("SubjectDao#countExistSubject, error=" + e.getMessage());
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
	 * 検索結果リスト取得
	 * @param condition
	 * @return
	 */
	public ArrayList<SessionDetailItem> search(SearchCondition condition) {
		// Runs the shared search query in display order: by session ZSORT, then by subject ZSORT
		// within a session. Each joined row becomes a SessionDetailItem.
		ArrayList<SessionDetailItem> list = new ArrayList<SessionDetailItem>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();

			StringBuilder order = new StringBuilder();
			// The ordering must start with a space because buildSearchSQL appends it directly
			// after the last WHERE condition.
			order.append(" order by ZSESSIONS.ZSORT asc, ZSUBJECTS.ZSORT asc");

			String sql = buildSearchSQL(condition, order.toString());
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				// getSearchDetail reads the subject, session and place columns from the same
				// joined row.
				list.add(getSearchDetail(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("SeminarDetailDao#search, error=" + e.getMessage());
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
	 * 同一セッション内の次の題目を取得
	 * @param subject
	 * @return
	 */
	public Subject findNextSeminarDetail(Subject subject) {
		// Finds the nearest later subject in the same session, skipping withdrawn rows and rows
		// with ZCLASSIFICATION equal to AppSetting.SUBJECT_CLASS9. For example, with sort values
		// 1, 2, 3 and 5 and the current subject at 3, only 5 passes ZSORT > 3 and is returned.
		Subject next_seminar_detail = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();

			StringBuilder sql = new StringBuilder();

			// selectする項目は固定
			sql.append("select * from ZSUBJECTS")
					.append(" where ZSESSION = ").append(subject.getSessionId())
					.append(" and ZCLASSIFICATION != ").append(AppSetting.SUBJECT_CLASS9)
					.append(" and ZSORT > ").append(subject.getSort())
					// 取り下げフラグが立っている場合（==1）は表示しない（where==0）
					.append(" and ZWITHDRAW_FLG = 0")
					// ソートは ZSORT の昇順
					.append(" order by ZSORT asc");


			cursor = db.rawQuery(sql.toString(), null);
			if (cursor.getCount() == 0) {
				return null;
			}
			// Rows are sorted ascending, so the first row is the closest following sort value.
			cursor.moveToFirst();
			next_seminar_detail = getSeminarDetail(cursor);
		} catch (Exception e) {
			Logger.error("SeminarDetailDao#findNextExhibitor, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return next_seminar_detail;
	}

	/**
	 * 同一セッション内の前の題目を取得
	 * @param subject
	 * @return
	 */
	public Subject findPreviousSeminarDetail(Subject subject) {
		// Mirror of findNextSeminarDetail using ZSORT < current with a descending order. For
		// example, with sort values 1, 2 and 5 and the current subject at 5, the row at 2 comes
		// first and is returned.
		Subject previous_seminar_detail = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			StringBuilder sql = new StringBuilder();

			// selectする項目は固定
			sql.append("select * from ZSUBJECTS")
				.append(" where ZSESSION = ").append(subject.getSessionId())
				.append(" and ZCLASSIFICATION != ").append(AppSetting.SUBJECT_CLASS9)
				.append(" and ZSORT < ").append(subject.getSort())
				// 取り下げフラグが立っている場合（==1）は表示しない（where==0）
				.append(" and ZWITHDRAW_FLG = 0")
				// ソートは ZSORT の降順
				.append(" order by ZSORT desc");

			cursor = db.rawQuery(sql.toString(), null);

			if (cursor.getCount() == 0)
				return null;

			// With descending order the first row is the greatest sort value still below the
			// current one.
			cursor.moveToFirst();
			previous_seminar_detail = getSeminarDetail(cursor);
		} catch (Exception e) {
			Logger.error("SeminarDetailDao#findPreviousSeminarDetail, error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return previous_seminar_detail;
	}

	/**
	 * Walks the search results in reverse display order, both sorts descending, and returns the
	 * row right after the one whose code matches. That row is the previous hit in normal display
	 * order. For example, if the ascending order is A, B, C and the current subject is B, the
	 * descending walk is C, B, A, and A is returned.
	 */
	public Subject findSearchPreviousSeminarDetail(Subject seminarDetail, SearchCondition condition) {
		Subject result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();
			StringBuilder order = new StringBuilder();
			order.append(" order by ZSESSIONS.ZSORT desc, ZSUBJECTS.ZSORT desc");

			String sql = buildSearchSQL(condition, order.toString());
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Subject s = getSeminarDetail(cursor);
				// Rows are matched by ZCODE, not by Z_PK. When no row has the subject's code, the
				// loop ends and result stays null.
				if (seminarDetail.getCode().equals(s.getCode())) {
					cursor.moveToNext();
					return getSeminarDetail(cursor);
				} else {
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			Logger.error("ExhibitorDao#findSearchPreviousSeminarDetail, error="
					+ e.getMessage());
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
	 * Same walk as the previous-subject search, but in ascending display order, so the row after
	 * the matching code is the next search hit. For example, with A, B, C and current B, C is
	 * returned.
	 */
	public Subject findSearchNextSeminarDetail(Subject seminarDetail, SearchCondition condition) {
		Subject result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = _helper.getReadableDatabase();

			StringBuilder order = new StringBuilder();
			order.append(" order by ZSESSIONS.ZSORT asc, ZSUBJECTS.ZSORT asc");

			String sql = buildSearchSQL(condition, order.toString());

			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Subject s = getSeminarDetail(cursor);
				if (seminarDetail.getCode().equals(s.getCode())) {
					cursor.moveToNext();
					return getSeminarDetail(cursor);
				} else {
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger.error("ExhibitorDao#findSearchNextSeminarDetail, error=" + e.getMessage());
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
	 * 題目のモデルデータ作成
	 *
	 * @param cursor
	 * @return
	 */
	private Subject getSeminarDetail(Cursor cursor) {
		// Maps the current cursor row to a Subject by column name. This works for plain ZSUBJECTS
		// rows and for the joined search rows alike. The cursor must already be positioned on a
		// row, and the caller keeps ownership of it.
		Subject seminar_detail = new Subject();
		seminar_detail.setId(cursor.getLong(cursor.getColumnIndex("Z_PK")));
		seminar_detail.setSort(cursor.getString(cursor.getColumnIndex("ZSORT")));
		seminar_detail.setCode(cursor.getString(cursor.getColumnIndex("ZCODE")));
		seminar_detail.setSessionId(cursor.getLong(cursor.getColumnIndex("ZSESSION")));
		seminar_detail.setAffiliationJa(cursor.getString(cursor.getColumnIndex("ZAFFILIATION_JA")));
		seminar_detail.setAffiliationEn(cursor.getString(cursor.getColumnIndex("ZAFFILIATION_EN")));
		seminar_detail.setKeywordJa(cursor.getString(cursor.getColumnIndex("ZKEYWORD_JA")));
		seminar_detail.setKeywordEn(cursor.getString(cursor.getColumnIndex("ZKEYWORD_EN")));
		seminar_detail.setSpeakerJa(cursor.getString(cursor.getColumnIndex("ZSPEAKER_JA")));
		seminar_detail.setSpeakerEn(cursor.getString(cursor.getColumnIndex("ZSPEAKER_EN")));
		seminar_detail.setSummaryJa(cursor.getString(cursor.getColumnIndex("ZSUMMARY_JA")));
		seminar_detail.setSummaryEn(cursor.getString(cursor.getColumnIndex("ZSUMMARY_EN")));
		seminar_detail.setTitleJa(cursor.getString(cursor.getColumnIndex("ZTITLE_JA")));
		seminar_detail.setTitleEn(cursor.getString(cursor.getColumnIndex("ZTITLE_EN")));
		// On plain ZSUBJECTS rows only one ZSTARTTIME exists, so firstColumnIndex and
		// getColumnIndex give the same index there.
		seminar_detail.setStartTime(cursor.getString(firstColumnIndex(cursor, "ZSTARTTIME")));
		seminar_detail.setEndTime(cursor.getString(firstColumnIndex(cursor, "ZENDTIME")));
		seminar_detail.setClassification(cursor.getInt(cursor.getColumnIndex("ZCLASSIFICATION")));
		seminar_detail.setSubtitleJa(cursor.getString(cursor.getColumnIndex("ZSUBTITLE_JA")));
		seminar_detail.setSubtitleEn(cursor.getString(cursor.getColumnIndex("ZSUBTITLE_EN")));
		seminar_detail.setOtherJa(cursor.getString(cursor.getColumnIndex("ZOTHER_JA")));
		seminar_detail.setOtherEn(cursor.getString(cursor.getColumnIndex("ZOTHER_EN")));
		seminar_detail.setOutlineJa(cursor.getString(cursor.getColumnIndex("ZOUTLINE_JA")));
		seminar_detail.setOutlineEn(cursor.getString(cursor.getColumnIndex("ZOUTLINE_EN")));
		seminar_detail.setWithdrawFlg(cursor.getInt(cursor.getColumnIndex("ZWITHDRAW_FLG")));
		seminar_detail.setPdfFlg(cursor.getInt(cursor.getColumnIndex("ZPDF_FLG")));
		seminar_detail.setSpecial(cursor.getString(cursor.getColumnIndex("ZSPECIAL")));
		return seminar_detail;
	}

	/**
	 * Index of the first column with the name. In the search rows ZSUBJECTS.* comes before the
	 * session's ZSTARTTIME and ZENDTIME, and getColumnIndex would give the session's.
	 */
	private static int firstColumnIndex(Cursor cursor, String name) {
		// Returns the first position among all column names, or -1 when no column has that name.
		return Arrays.asList(cursor.getColumnNames()).indexOf(name);
	}

	/**
	 * 二重引用符で囲むSQL文字列用に引用符をエスケープ
	 *
	 * @param value
	 * @return
	 */
	private static String escapeQuote(String value) {
		// Doubling each double quote keeps a value inside a "..." literal. For example, a"b
		// becomes a""b. The % and _ characters are left as they are, so they still act as LIKE
		// wildcards.
		return value.replace("\"", "\"\"");
	}

	/**
	 * Builds the joined search SELECT from whichever condition fields are non-blank, each added as
	 * an AND clause. The caller-supplied order clause is appended last. Subject columns come first
	 * through ZSUBJECTS.*, and the session titles are aliased to STITLE_JA and STITLE_EN so they
	 * do not collide with the subject's ZTITLE_JA and ZTITLE_EN. The inner join drops subjects
	 * without a matching session. The left join keeps sessions that have no place, which then
	 * yield null place columns.
	 */
	private String buildSearchSQL(SearchCondition condition, String order) {
		StringBuilder sql = new StringBuilder(200);

		// 題目テーブル全項目をselect
		sql.append("select ").append("ZSUBJECTS").append(".*, ")
			// セッションテーブルからはカテゴリー(日・英)・日付・開始時間・終了時間とタイトル(日・英)を抜き取る
			.append("ZSESSIONS").append(".ZCATEGORY_JA, ")
			.append("ZSESSIONS").append(".ZCATEGORY_EN, ")
			.append("ZSESSIONS").append(".ZDATE, ")
			.append("ZSESSIONS").append(".ZSTARTTIME, ")
			.append("ZSESSIONS").append(".ZENDTIME, ")
			.append("ZSESSIONS").append(".ZTITLE_JA as STITLE_JA, ")
			.append("ZSESSIONS").append(".ZTITLE_EN as STITLE_EN, ")
			// 会場情報を抽出
			.append("ZPLACES").append(".ZHALL_JA, ")
			.append("ZPLACES").append(".ZHALL_EN, ")
			.append("ZPLACES").append(".ZPLACE_JA, ")
			.append("ZPLACES").append(".ZPLACE_EN ")

			// 題目とセッションとプレイスを結合
			.append(" from ").append("ZSUBJECTS")
			.append(" join ").append("ZSESSIONS").append(" on ")
					.append("ZSUBJECTS").append(".")
					.append("ZSESSION").append(" = ")
					.append("ZSESSIONS").append(".").append("Z_PK")
			.append(" left join ").append("ZPLACES").append(" on ")
					.append("ZPLACES").append(".").append("Z_PK")
					.append(" = ").append("ZSESSIONS").append(".").append("ZPLACE")

			// 分類9の題目は除外
			.append(" where ").append("ZSUBJECTS").append(".").append("ZCLASSIFICATION")
			.append(" <> ").append(AppSetting.SUBJECT_CLASS9);


		// Text filters are substring matches: the value is wrapped in %...% and matched against
		// both the Japanese and the English column. The two matches are joined by OR inside
		// parentheses so they combine correctly with the other AND clauses.
		if (!StringUtils.isBlank(condition.getAuthor())) {
			sql.append(" and (")
					.append("ZSUBJECTS").append(".").append("ZSPEAKER_JA")
					.append(" like \"%").append(escapeQuote(condition.getAuthor())).append("%\"")
					.append(" or ")
					.append("ZSUBJECTS").append(".").append("ZSPEAKER_EN")
					.append(" like \"%").append(escapeQuote(condition.getAuthor())).append("%\"")
					.append(")");
		}
		if (!StringUtils.isBlank(condition.getAffiliation())) {
			sql.append(" and (")
					.append("ZSUBJECTS").append(".").append("ZAFFILIATION_JA")
					.append(" like \"%").append(escapeQuote(condition.getAffiliation())).append("%\"")
					.append(" or ")
					.append("ZSUBJECTS").append(".").append("ZAFFILIATION_EN")
					.append(" like \"%").append(escapeQuote(condition.getAffiliation())).append("%\"")
					.append(")");
		}
		// Matches against the subject's own title columns. The session title has a separate filter
		// further down.
		if (!StringUtils.isBlank(condition.getSemiarDetailTitle())) {
			sql.append(" and (")
					.append("ZSUBJECTS").append(".").append("ZTITLE_JA")
					.append(" like \"%").append(escapeQuote(condition.getSemiarDetailTitle())).append("%\"")
					.append(" or ")
					.append("ZSUBJECTS").append(".").append("ZTITLE_EN")
					.append(" like \"%").append(escapeQuote(condition.getSemiarDetailTitle())).append("%\"")
					.append(")");
		}

		// カテゴリー
		if (!StringUtils.isBlank(condition.getCategory())) {
			// Category uses exact equality on ZSESSIONS.ZCATEGORY_CODE, not a LIKE match.
			sql.append(" and ").append("ZSESSIONS").append(".")
				.append("ZCATEGORY_CODE")
				.append(" = \"").append(escapeQuote(condition.getCategory())).append("\"");
		}

		// 開催日程
		if (!StringUtils.isBlank(condition.getDate())) {
			// Date is compared for exact equality, so the condition's date string must have the
			// same format as ZSESSIONS.ZDATE.
			sql.append(" and ").append("ZSESSIONS").append(".")
					.append("ZDATE")
					.append(" = \"").append(escapeQuote(condition.getDate())).append("\"");
		}

		// Session title filter. It uses the session table's ZTITLE_JA and ZTITLE_EN, which the
		// select list exposes as STITLE_JA and STITLE_EN.
		if (!StringUtils.isBlank(condition.getSeminarTitle())) {
			sql.append(" and (")
					.append("ZSESSIONS").append(".").append("ZTITLE_JA")
					.append(" like \"%").append(escapeQuote(condition.getSeminarTitle())).append("%\"")
					.append(" or ")
					.append("ZSESSIONS").append(".").append("ZTITLE_EN")
					.append(" like \"%").append(escapeQuote(condition.getSeminarTitle())).append("%\"")
					.append(")");
		}

		// Presenter is searched in session columns that are not selected, so it only filters rows
		// and adds nothing to the result.
		if (!StringUtils.isBlank(condition.getPresenter())) {
			sql.append(" and (")
					.append("ZSESSIONS").append(".").append("ZPRESENTER_JA")
					.append(" like \"%").append(escapeQuote(condition.getPresenter())).append("%\"")
					.append(" or ")
					.append("ZSESSIONS").append(".").append("ZPRESENTER_EN")
					.append(" like \"%").append(escapeQuote(condition.getPresenter())).append("%\"")
					.append(")");
		}

		// キーワード
		if (!StringUtils.isBlank(condition.getKeyword())) {
			sql.append(" and (")
					.append("ZSUBJECTS").append(".").append("ZKEYWORD_JA")
					.append(" like \"%").append(escapeQuote(condition.getKeyword())).append("%\"")
					.append(" or ")
					.append("ZSUBJECTS").append(".").append("ZKEYWORD_EN")
					.append(" like \"%").append(escapeQuote(condition.getKeyword())).append("%\"")
					.append(")");
		}

		// サマリ
		if (!StringUtils.isBlank(condition.getSummary())) {
			sql.append(" and (")
					.append("ZSUBJECTS").append(".").append("ZSUMMARY_JA")
					.append(" like \"%").append(escapeQuote(condition.getSummary())).append("%\"")
					.append(" or ")
					.append("ZSUBJECTS").append(".").append("ZSUMMARY_EN")
					.append(" like \"%").append(escapeQuote(condition.getSummary())).append("%\"")
					.append(")");
		}

		// The place id is a number appended without quotes. A null id means no place filter at
		// all.
		if (condition.getPlaceId() != null) {
			sql.append(" and ").append("ZSESSIONS").append(".")
			.append("ZPLACE")
			.append(" = ").append(condition.getPlaceId());
		}

		// 大区分
		if (!StringUtils.isBlank(condition.getLargeSection())) {
			// Large and small sections require an exact match in either language, not a substring.
			sql.append(" and (")
					.append("ZSESSIONS").append(".").append("ZSECTION1_JA")
					.append(" = \"").append(escapeQuote(condition.getLargeSection())).append("\"")
					.append(" or ")
					.append("ZSESSIONS").append(".").append("ZSECTION1_EN")
					.append(" = \"").append(escapeQuote(condition.getLargeSection())).append("\"")
					.append(")");
		}

		// 小区分
		if (!StringUtils.isBlank(condition.getSmallSection())) {
			sql.append(" and (")
					.append("ZSESSIONS").append(".").append("ZSECTION2_JA")
					.append(" = \"").append(escapeQuote(condition.getSmallSection())).append("\"")
					.append(" or ")
					.append("ZSESSIONS").append(".").append("ZSECTION2_EN")
					.append(" = \"").append(escapeQuote(condition.getSmallSection())).append("\"")
					.append(")");
		}

		// 取り下げ
		sql.append(" and ").append("ZSUBJECTS").append(".")
				.append("ZWITHDRAW_FLG").append(" = 0");
		// Both the subject and its session must not be withdrawn. A withdrawn session hides all of
		// its subjects from search results.
		sql.append(" and ").append("ZSESSIONS").append(".")
				.append("ZWITHDRAW_FLG").append(" = 0");

		// The order clause is appended as given, so it must begin with a space.
		sql.append(order);

		return sql.toString();

	}

	/**
	 * ブックマーク＆スケジュール一覧画面SQL組み立て
	 *
	 * @param sessionId
	 * @param inValue
	 * @return
	 */
	private String createBkmAndSchSql(Long sessionId, String inValue) {
		// Selects the session's subjects whose codes are in the placeholder list, ordered by
		// ZSORT. Unlike listBySeminarId, no ZWITHDRAW_FLG condition is added.
		StringBuilder sql = new StringBuilder(500);
		sql.append("SELECT * ")
				.append("FROM ZSUBJECTS ")
				.append("WHERE ZSESSION = ").append(sessionId).append(" AND ")
				.append("ZCODE IN (").append(inValue).append(") ")
				.append("ORDER BY ZSORT ASC");
		return sql.toString();
	}

	private SessionDetailItem getSearchDetail(Cursor cursor) {
		// Builds one SessionDetailItem from a buildSearchSQL row: the subject part through
		// getSeminarDetail, plus selected session and place columns read by name.
		SessionDetailItem sessionDetailItem = new SessionDetailItem();
		Session session = new Session();
		Place place = new Place();

		// 題目
		Subject subject = getSeminarDetail(cursor);

		// セッション
		session.setCategoryJa(cursor.getString(cursor.getColumnIndex("ZCATEGORY_JA")));
		session.setCategoryEn(cursor.getString(cursor.getColumnIndex("ZCATEGORY_EN")));
		session.setDate(cursor.getString(cursor.getColumnIndex("ZDATE")));
		// Per the note on firstColumnIndex, getColumnIndex resolves the duplicate ZSTARTTIME and
		// ZENDTIME names to the session's columns here.
		session.setStartTime(cursor.getString(cursor.getColumnIndex("ZSTARTTIME")));
		session.setEndTime(cursor.getString(cursor.getColumnIndex("ZENDTIME")));
		// The STITLE aliases are read here because ZTITLE_JA and ZTITLE_EN in this row belong to
		// the subject.
		session.setTitleJa(cursor.getString(cursor.getColumnIndex("STITLE_JA")));
		session.setTitleEn(cursor.getString(cursor.getColumnIndex("STITLE_EN")));

		// プレイス
		place.setHallJa(cursor.getString(cursor.getColumnIndex("ZHALL_JA")));
		// Place columns come from the left join and are null when the session has no matching
		// ZPLACES row.
		place.setHallEn(cursor.getString(cursor.getColumnIndex("ZHALL_EN")));
		place.setPlaceJa(cursor.getString(cursor.getColumnIndex("ZPLACE_JA")));
		place.setPlaceEn(cursor.getString(cursor.getColumnIndex("ZPLACE_EN")));

		sessionDetailItem.setSubject(subject);
		sessionDetailItem.setSession(session);
		sessionDetailItem.setPlace(place);
		return sessionDetailItem;
	}


	/**
	 * 取り下げフラグで絞り込んだ題目リスト 取得
	 * @param withdrawFlg
	 * @return
	 */
	public ArrayList<Subject> getWithdrawList(boolean withdrawFlg) {
		// Returns every subject across all sessions with ZWITHDRAW_FLG equal to 1 when the flag is
		// true, or equal to 0 when it is false. Rows holding any other flag value appear in
		// neither list. No ordering is applied.
		StringBuilder sql = new StringBuilder(500);

		// selectする項目は固定
		sql.append("SELECT * ")
			.append("FROM ").append("ZSUBJECTS")
			.append(" WHERE ");
			// Only the literal 1 or 0 is written into the SQL, so no caller value ever enters the
			// query text.
			if(withdrawFlg){
				sql.append("ZWITHDRAW_FLG")
				.append(" = 1");
			} else {
				sql.append("ZWITHDRAW_FLG")
				.append(" = 0");
			}

		SQLiteDatabase db = null;
		Cursor cursor = null;

		ArrayList<Subject> list = new ArrayList<Subject>();
		try {
			db = _helper.getReadableDatabase();

			cursor = db.rawQuery(sql.toString(), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(getSeminarDetail(cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.error("SeminarDetailDao#getWithdrawList, error=" + e.getMessage());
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
	 * 取り下げフラグで絞り込んだ題目数 取得
	 * @param withdrawFlg
	 * @return
	 */
	public int getWithdrawListCount(boolean withdrawFlg) {
		// Count counterpart of getWithdrawList, using the same flag-to-1-or-0 rule. It returns 0
		// when the query fails.
		StringBuilder sql = new StringBuilder(500);

		// selectする項目は固定
		sql.append("SELECT count(*) ")
			.append("FROM ").append("ZSUBJECTS")
			.append(" WHERE ");
			if(withdrawFlg){
				sql.append("ZWITHDRAW_FLG")
				.append(" = 1");
			} else {
				sql.append("ZWITHDRAW_FLG")
				.append(" = 0");
			}

		SQLiteDatabase db = null;
		Cursor cursor = null;

		int count = 0;
		try {
			db = _helper.getReadableDatabase();

			cursor = db.rawQuery(sql.toString(), null);
			cursor.moveToFirst();
			// The aggregate query returns a single row, so column 0 of the first row holds the
			// count.
			count = cursor.getInt(0);

		} catch (Exception e) {
			Logger.error("SeminarDetailDao#getWithdrawListCount, error=" + e.getMessage());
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
}
