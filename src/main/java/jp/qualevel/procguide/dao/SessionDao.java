/*
 * Reads and writes rows of the ZSESSIONS table through a DatabaseOpenHelper and turns each row
 * into a Session. For the subject-based lists it builds a SessionDetailItem instead, which also
 * carries place names. Each public method opens a database from the helper, runs its statement,
 * copies the cursor rows through getSession or getSessionBySubAttach, and closes cursor and
 * database in a finally block. Errors raised inside those try blocks are logged and become null,
 * false, 0 or an empty list. Bookmark and schedule lists first fetch code lists from
 * SessionStatusDao or SubjectStatusDao on the user database, then expand them into IN clauses with
 * createPlaceholders.
 */
package jp.qualevel.procguide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.db.DatabaseOpenHelper;
import jp.qualevel.procguide.model.Place;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionCategory;
import jp.qualevel.procguide.model.SessionDetailItem;
import jp.qualevel.procguide.util.Logger;

/**
 * Each method fetches its own database handle from _helper and closes it before returning. Every
 * call builds new result lists and new Session objects, so returned data is not shared between
 * calls.
 */
public class SessionDao {

    /** データベースのヘルパーオブジェクト */
    private DatabaseOpenHelper _helper = null;

    /** SqliteOpenHelper を 取得したい Context */
    private Context _context;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public SessionDao(Context context) {
        // The helper serves the session tables. The context is kept so the bookmark and schedule
        // queries can build status DAOs on the user database type.
        _helper = new DatabaseOpenHelper(context);
        _context = context;
    }

    /**
     * 保存する。
     *
     * @return Session
     */
    public Session save(Session session) {
        // Stays null if anything in the try fails, so a null return is the only sign of a failed
        // save.
        Session item = null;
        SQLiteDatabase db = null;
        try {
            // A writable handle is needed for insert and update. If opening it throws, db stays
            // null and the finally block skips the close.
            db = _helper.getWritableDatabase();

            ContentValues values = new ContentValues();

            // Insert／Update 用 ContentValues
            values.put("ZCODE", session.getCode());
            // Every column written here is read back by getSession, so adding or renaming a column
            // means changing both places. Z_PK itself is never written; it is used only to address
            // the row in the update's where clause.
            values.put("ZCATEGORY_CODE", session.getCategoryCode());
            values.put("ZCATEGORY_JA", session.getCategoryJa());
            values.put("ZCATEGORY_EN", session.getCategoryEn());
            values.put("ZCATEGORY_SORT", session.getCategorySort());
            values.put("ZDATE", session.getDate());
            values.put("ZSTARTTIME", session.getStartTime());
            values.put("ZENDTIME", session.getEndTime());
            values.put("ZPLACE", session.getPlaceId());
            values.put("ZSECTION1_JA", session.getSection1Ja());
            values.put("ZSECTION1_EN", session.getSection1En());
            values.put("ZSECTION1_SORT", session.getSection1Sort());
            values.put("ZSECTION2_JA", session.getSection2Ja());
            values.put("ZSECTION2_EN", session.getSection2En());
            values.put("ZSECTION2_SORT", session.getSection2Sort());
            values.put("ZTITLE_JA", session.getTitleJa());
            values.put("ZTITLE_EN", session.getTitleEn());
            values.put("ZPRESENTER_JA", session.getPresenterJa());
            values.put("ZPRESENTER_EN", session.getPresenterEn());
            values.put("ZOTHER_JA", session.getOtherJa());
            values.put("ZOTHER_EN", session.getOtherEn());

            values.put("ZSORT", session.getSort());
            values.put("ZLOCALE", session.getLocale());
            values.put("ZSUBTITLE_JA", session.getSubtitleJa());
            values.put("ZSUBTITLE_EN", session.getSubtitleEn());
            values.put("ZLIST_OTHER_JA", session.getListOtherJa());
            values.put("ZLIST_OTHER_EN", session.getListOtherEn());

            values.put("ZTIMETABLE_FLG", session.getTimetableFlg());
            values.put("ZWITHDRAW_FLG", session.getWithdrawFlg());
            values.put("ZSPECIAL", session.getSpecial());

            // A null id means a new row, and insert returns the new row id, or -1 when the insert
            // fails. A non-null id updates that row in place and keeps the id. For example, a
            // Session with id 7 updates Z_PK 7 and is then reread as id 7. If no row has Z_PK 7,
            // nothing changes and the reread returns null.
            Long id = session.getId();
            if (id == null) {
                id = db.insert("ZSESSIONS", null, values);
            } else {
                db.update("ZSESSIONS", values, "Z_PK = ?",
                    new String[] { String.valueOf(id) });
            }

            // Rereads through findById so the returned Session reflects what is stored rather than
            // the object passed in. After a failed insert the id is -1, no row matches, and the
            // result is null.
            item = findById(id);

        } catch (Exception e) {
            Logger.error("SessionDao#save, error=" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return item;
    }

    /**
     * 削除する。
     *
     * @return 成功した場合 true
     */
    public boolean delete(Session session) {
        SQLiteDatabase db = null;
        // True unless an exception occurred. Deleting an id that matches no row still returns
        // true, and a null session throws inside the try and yields false.
        boolean result = true;
        try {
            db = _helper.getWritableDatabase();
            db.delete("ZSESSIONS", "Z_PK = ?", new String[] { String.valueOf(session.getId()) });
        } catch (Exception e) {
            Logger.error("SessionDao#delete, error=" + e.getMessage());
            result = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 削除する。
     *
     * @return 成功した場合 true
     */
    public boolean deleteByCode(String sessionCode) {
        SQLiteDatabase db = null;
        boolean result = true;
        try {
            db = _helper.getWritableDatabase();
            // Removes every row that shares the code, not just one. The result is false only on an
            // exception, so a code with no rows still reports true.
            db.delete("ZSESSIONS", "ZCODE = ?", new String[] { sessionCode });
        } catch (Exception e) {
            Logger.error("SessionDao#delete, error=" + e.getMessage());
            result = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Codeで検索する。
     *
     * @param code コード
     * @return Session
     */
    public Session findByCode(String code) {
        Session session = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = _helper.getReadableDatabase();

            String sql = "select * from ZSESSIONS where ZCODE = ?";
            // The code is bound as a parameter, so the value is compared literally against ZCODE.
            cursor = db.rawQuery(sql, new String[] { code });

            // No matching code returns null. When several rows share the code, only the first row
            // the query yields is mapped.
            if (cursor.getCount() == 0) {
                cursor.close();
                return session;
            }

            cursor.moveToFirst();

            session = getSession(cursor);
        } catch (Exception e) {
            Logger.error("SessionDao#findByCode, error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return session;
    }

    /**
     * Codeで検索する。
     *
     * @param talk_session_codes コード
     * @return List<Session>
     */
    public ArrayList<Session> listByCodes(ArrayList<String> talk_session_codes) {
        ArrayList<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // Built before the try, so a null list throws to the caller instead of being logged. For
        // example, three codes give "?,?,?", one bound argument per code.
        String code_string = createPlaceholders(talk_session_codes.size());

        try {
            db = _helper.getReadableDatabase();

            // Results come back sorted by ZCODE, not in the order of the passed list. Unknown
            // codes are simply absent, and a code listed twice still yields its row once.
            String sql = "select * from ZSESSIONS where ZCODE in (" + code_string + ") order by ZCODE asc";
            cursor = db.rawQuery(sql, talk_session_codes.toArray(new String[talk_session_codes.size()]));

            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop never
            // runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#listByCodes, error=" + e.getMessage());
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
     * ブックマークした一覧を取得する
     * @return 取得したリスト
     */
    public ArrayList<Session> bookmarkList() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SessionStatusDao ssDao;
        ArrayList<Session> list = new ArrayList<Session>();
        try {
            db = _helper.getReadableDatabase();

            // The bookmarked codes come from the user database's status table, while the sessions
            // are read through this DAO's helper. The codes reach this query only as bound
            // arguments of the IN list.
            ssDao = new SessionStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
            ArrayList<String> bCodes = ssDao.findBookmarkCodeList();
            String sql = "select * from ZSESSIONS where ZCODE in (";
            sql += createPlaceholders(bCodes.size());
            // With no bookmarks the IN list is empty, and the method returns an empty list whether
            // SQLite matches nothing or raises an error that the catch logs. Otherwise rows are
            // sorted by date, then start time.
            sql += ")" + " order by " + "ZDATE" + ", " + "ZSTARTTIME" + " asc";

            cursor = db.rawQuery(sql, bCodes.toArray(new String[bCodes.size()]));

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#bookmarkList, error=" + e.getMessage());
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
     * ブックマークした一覧を取得する（ブックマークしているセッションに紐づくサブセッション含む）
     * @return 取得したリスト
     */
    public ArrayList<SessionDetailItem> bookmarkSubAttachList() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SubjectStatusDao ssDao;
        ArrayList<SessionDetailItem> list = new ArrayList<SessionDetailItem>();
        try {
            db = _helper.getReadableDatabase();

            // SubjectStatusDao supplies subject codes, not session codes. They are matched against
            // ZSUBJECTS.ZCODE, so each result is a session that owns at least one bookmarked
            // subject.
            ssDao = new SubjectStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
            ArrayList<String> bCodes = ssDao.findBookmarkCodeList();

            String sql = createSubAttachSql(createPlaceholders(bCodes.size()));
            cursor = db.rawQuery(sql, bCodes.toArray(new String[bCodes.size()]));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // getSessionBySubAttach is used because the sub-attach query selects only twelve
                // columns, and getSession expects the full ZSESSIONS row.
                list.add(getSessionBySubAttach(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#bookmarkSubAttachList, error=" + e.getMessage());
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
     * スケジュール登録した一覧を取得する
     * @return 取得したリスト
     */
    public ArrayList<Session> scheduleList() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SessionStatusDao ssDao;
        ArrayList<Session> list = new ArrayList<Session>();
        try {
            db = _helper.getReadableDatabase();

            ssDao = new SessionStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
            // Same flow as bookmarkList, but driven by the session codes registered to the
            // schedule.
            ArrayList<String> sCodes = ssDao.findScheduleCodeList();
            String sql = "select * from ZSESSIONS where ZCODE in (";
            sql += createPlaceholders(sCodes.size());
            sql += ")" + " order by " + "ZDATE" + ", " + "ZSTARTTIME" + " asc";

            cursor = db.rawQuery(sql, sCodes.toArray(new String[sCodes.size()]));

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#bookmarkList, error=" + e.getMessage());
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
     * スケジュール登録した一覧を取得する（スケジュール登録しているサブセッションに紐づくセッション）
     * @return 取得したリスト
     */
    public ArrayList<SessionDetailItem> scheduleSubAttachList() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SubjectStatusDao ssDao;
        ArrayList<SessionDetailItem> list = new ArrayList<SessionDetailItem>();
        try {
            db = _helper.getReadableDatabase();

            ssDao = new SubjectStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
            // Scheduled subject codes select their parent sessions, each returned once together
            // with its hall and place names.
            ArrayList<String> sCode = ssDao.findScheduleCodeList();

            String sql = createSubAttachSql(createPlaceholders(sCode.size()));
            cursor = db.rawQuery(sql, sCode.toArray(new String[sCode.size()]));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSessionBySubAttach(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#scheduleSubAttachList, error=" + e.getMessage());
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
     * ブックマークした一覧を取得する
     * @return 取得したリスト
     */
    public ArrayList<Session> bookmarkListByDateSortPlace(String sessionDate) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SessionStatusDao ssDao;
        ArrayList<Session> list = new ArrayList<Session>();
        try {
            db = _helper.getReadableDatabase();

            ssDao = new SessionStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
            ArrayList<String> bCodes = ssDao.findBookmarkCodeList();

            StringBuilder sql = new StringBuilder(500);
            sql.append("select * from ").append("ZSESSIONS").append(" where ");
            // Only rows with ZTIMETABLE_FLG exactly 1 qualify. This is narrower than the
            // greater-than-zero test in listByDateForTimeTable.
            sql.append("ZTIMETABLE_FLG").append(" = 1 and ");
            sql.append("ZCODE").append(" in (");
            sql.append(createPlaceholders(bCodes.size()));
            sql.append(") and ").append("ZDATE").append(" = ?");
            // Sorted by the raw place id in ZPLACE, not by the hall order used in
            // scheduleListByDateSortPlace.
            sql.append(" order by ").append("ZPLACE").append(" asc");

            // Arguments must follow placeholder order: the codes fill the IN list and the date
            // goes last for ZDATE = ?. For example, codes A and B with date D produce "?,?" then
            // "?", and the array [A, B, D].
            ArrayList<String> args = new ArrayList<String>(bCodes);
            args.add(sessionDate);
            cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#bookmarkListByDateSortPlace, error=" + e.getMessage());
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
     * スケジュール登録した一覧を取得する
     * @return 取得したリスト
     */
    public ArrayList<Session> scheduleListByDateSortPlace(String sessionDate) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SessionStatusDao ssDao;
        ArrayList<Session> list = new ArrayList<Session>();
        try {
            db = _helper.getReadableDatabase();

            ssDao = new SessionStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
            ArrayList<String> sCodes = ssDao.findScheduleCodeList();

            StringBuilder sql = new StringBuilder(500);
            // Only ZSESSIONS.* is selected, so the joined ZPLACES columns, such as its own Z_PK,
            // do not hide the session's.
            sql.append("select ").append("ZSESSIONS").append(".* from ").append("ZSESSIONS").append(" join ")
                    .append("ZPLACES").append(" on ").append("ZSESSIONS").append(".")
                    .append("ZPLACE").append(" = ").append("ZPLACES").append(".")
                    .append("Z_PK").append(" where ").append("ZSESSIONS").append(".")
                    .append("ZTIMETABLE_FLG").append(" = 1 and ").append("ZSESSIONS")
                    .append(".").append("ZCODE").append(" in (");
            // The inner join drops scheduled sessions whose ZPLACE matches no ZPLACES row. The
            // rest are ordered by the place's ZHALL_SORT rather than by place id.
            sql.append(createPlaceholders(sCodes.size()));
            sql.append(") and ").append("ZSESSIONS").append(".").append("ZDATE")
                    .append(" = ? ").append("order by ")
                    .append("ZPLACES").append(".").append("ZHALL_SORT").append(" asc");

            // As in bookmarkListByDateSortPlace, the date is appended after the codes to match the
            // position of its placeholder.
            ArrayList<String> args = new ArrayList<String>(sCodes);
            args.add(sessionDate);
            cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#scheduleListByDateSortPlace, error=" + e.getMessage());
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
     * ブックマークした一覧を取得する
     * @return 取得したリスト
     */
    public ArrayList<Session> bookmarkListByDateAndStartTerm(String sessionDate, String startTerm) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SessionStatusDao ssDao;
        ArrayList<Session> list = new ArrayList<Session>();
        try {
            db = _helper.getReadableDatabase();

            ssDao = new SessionStatusDao(_context, ConfitDatabaseOpenHelper.DbType.UserDb);
            ArrayList<String> bCodes = ssDao.findBookmarkCodeList();
            String sql = "select * from ZSESSIONS where ZCODE in(";
            sql += createPlaceholders(bCodes.size());
            // Date and start time are compared for equality, so startTerm must be written in
            // exactly the same form as the stored ZSTARTTIME values.
            sql = sql + ")" + " and " + "ZDATE" + " = ?" + " and " + "ZSTARTTIME" + " = ?" + " order by " + "ZDATE" + ", " + "ZSTARTTIME" + " asc";

            // Arguments run codes, then date, then start time. For example, two codes give [c1,
            // c2, date, start] against "?,?" followed by two single placeholders.
            ArrayList<String> args = new ArrayList<String>(bCodes);
            args.add(sessionDate);
            args.add(startTerm);
            cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#bookmarkList, error=" + e.getMessage());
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
     * セッションカテゴリ（検索）を取得する
     * @return 取得したリスト
     */
    public ArrayList<SessionCategory> uniqueCategories() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<SessionCategory> categories = new ArrayList<SessionCategory>();
        try {
            db = _helper.getReadableDatabase();

            // With select * and group by, SQLite returns one representative row per category code,
            // and its other columns, including ZCATEGORY_SORT, come from one row of that group.
            // Categories sort consistently only when all rows of a code share one sort value.
            String sql = "select * from ZSESSIONS group by ZCATEGORY_CODE order by ZCATEGORY_SORT asc";

            cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SessionCategory category = new SessionCategory();
                // Both the code and the name are taken from the same representative row. The name
                // is whatever getCategory returns for that row's Session.
                category.setCode(getSession(cursor).getCategoryCode());
                category.setName(getSession(cursor).getCategory());
                categories.add(category);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#uniqueCategories, error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return categories;
    }

    /**
     * 年月日（検索）を取得する
     * @return 取得したリスト
     */
    public ArrayList<String> uniqueDates() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<String> dates = new ArrayList<String>();
        try {
            db = _helper.getReadableDatabase();

            // Grouping by ZDATE gives each distinct stored date once, in ascending order of the
            // stored value.
            String sql = "select * from ZSESSIONS group by ZDATE order by ZDATE asc";

            cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                dates.add(getSession(cursor).getDate());
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#uniqueDates, error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return dates;
    }

    /**
     * セミナー分野（大分類）を取得する
     * @return 取得したリスト
     */
    public ArrayList<String> uniqueLargeDeps() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<String> seminar_large_dep = new ArrayList<String>();
        try {
            db = _helper.getReadableDatabase();

            // Groups by the Japanese first-level name only, so rows sharing ZSECTION1_JA but
            // differing in English collapse into one entry. The returned text is getSection1 of
            // the representative row.
            String sql = "select * from ZSESSIONS group by ZSECTION1_JA order by ZSECTION1_SORT asc";

            cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                seminar_large_dep.add(getSession(cursor).getSection1());
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#uniqueSmallDeps, error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return seminar_large_dep;
    }

    /**
     * セミナー分野（小分類）を取得する
     * @return 取得したリスト
     */
    public ArrayList<Session> uniqueSmallDeps() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<Session> smallDepSessions = new ArrayList<Session>();
        try {
            db = _helper.getReadableDatabase();

            // Groups by ZSECTION2_JA and sorts by the first-level sort, then the second-level one,
            // so small divisions appear in their large division's order. Whole Session objects are
            // returned, so callers also get the representative row's first-level fields.
            String sql = "select * from ZSESSIONS group by ZSECTION2_JA order by ZSECTION1_SORT, ZSECTION2_SORT asc";

            cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                smallDepSessions.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#uniqueSmallDeps, error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return smallDepSessions;
    }

    /**
     * セミナー分野（小分類）を取得する
     * @return 取得したリスト
     */
    public ArrayList<String> uniqueStringSmallDeps() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<String> seminarSmallDep = new ArrayList<String>();
        try {
            db = _helper.getReadableDatabase();

            // Same grouping and order as uniqueSmallDeps, reduced to the getSection2 string of
            // each representative row.
            String sql = "select * from ZSESSIONS group by ZSECTION2_JA order by ZSECTION1_SORT asc, ZSECTION2_SORT asc";

            cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                seminarSmallDep.add(getSession(cursor).getSection2());
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#uniqueStringSmallDeps, error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return seminarSmallDep;
    }

    /**
     * IDで検索する。
     *
     * @param id ID
     * @return Session
     */
    public Session findById(Long id) {
        Session session = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = _helper.getReadableDatabase();

            // A null column list selects every column, which getSession needs.
            cursor = db.query("ZSESSIONS", null, "Z_PK = ?",
                    new String[] { String.valueOf(id) }, null, null, null);

            // An unknown id returns null from inside the try. The finally block still closes the
            // cursor and the database.
            if (cursor.getCount() == 0) {
                return session;
            }

            cursor.moveToFirst();
            session = getSession(cursor);
        } catch (Exception e) {
            Logger.error("SessionDao#findById, error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return session;
    }

    /**
     * 全件取得する
     *
     * @return 取得したリスト
     */
    public ArrayList<Session> list() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<Session> list = new ArrayList<Session>();
        try {
            db = _helper.getReadableDatabase();

            // Every session, ordered by date, start time, then end time.
            String sql = "select * from ZSESSIONS order by ZDATE asc,ZSTARTTIME asc,ZENDTIME asc";

            cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#list, error=" + e.getMessage());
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
     * リストを取得する
     *
     * @param date  日付
     * @return 取得したリスト
     */
    public ArrayList<Session> listByDate(String date) {
        ArrayList<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = _helper.getReadableDatabase();
            StringBuilder sql = new StringBuilder(120);
            sql.append("select * from ").append("ZSESSIONS");
            sql.append(" where ").append("ZDATE").append(" = ?");
            // Sessions of one date are ordered by start time, then end time. ZSORT breaks ties
            // between sessions in the same slot.
            sql.append(" order by ").append("ZSTARTTIME").append(" asc, ");
            sql.append("ZENDTIME").append(" asc, ");
            sql.append("ZSORT").append(" asc");
            cursor = db.rawQuery(sql.toString(), new String[] { date });

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
            sql.setLength(0);
        } catch (Exception e) {
            Logger.error("SessionDao#listByDate, error=" + e.getMessage());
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
     * リストを取得する
     *
     * @param date
     * 日付
     * @return 取得したリスト
     */
    public ArrayList<Session> listByDateForTimeTable(String date) {
        ArrayList<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = _helper.getReadableDatabase();

            StringBuilder sql = new StringBuilder(500);
            sql.append("select ").append("ZSESSIONS").append(".* from ").append("ZSESSIONS");
            sql.append(" join ").append("ZPLACES").append(" on ").append("ZSESSIONS").append(".");
            sql.append("ZPLACE").append(" = ").append("ZPLACES").append(".");
            sql.append("Z_PK").append(" where ").append("ZSESSIONS").append(".");
            // Any positive ZTIMETABLE_FLG qualifies here, and the inner join keeps only sessions
            // whose place exists. Selecting only ZSESSIONS.* keeps getSession reading the
            // session's own Z_PK instead of the place's.
            sql.append("ZTIMETABLE_FLG").append(" > 0 and ").append("ZSESSIONS").append(".");
            sql.append("ZDATE").append(" = ? ");
            sql.append("order by ").append("ZPLACES").append(".");
            sql.append("ZHALL_SORT").append(" asc");

            cursor = db.rawQuery(sql.toString(), new String[] { date });

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#listForTimetable, error=" + e.getMessage());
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
     * リストを取得する
     *
     * @param date
     * 日付
     * @param placeId プレースID
     * @return 取得したリスト
     */
    public ArrayList<Session> listByDateAndPlace(String date, Long placeId) {
        ArrayList<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = _helper.getReadableDatabase();

            // placeId is written into the SQL text and only the date is bound. A null placeId
            // renders as "ZPLACE = null", which SQL treats as unknown for every row, so the list
            // comes back empty.
            String sql = "select * from ZSESSIONS" + " where " + "ZDATE"
                + " = ?" + " and " + "ZPLACE" + " = " + placeId
                + " order by " + "ZSTARTTIME" + "," + "ZENDTIME" + " asc";
            cursor = db.rawQuery(sql, new String[] { date });

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#listByDateAndPlace, error=" + e.getMessage());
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
     * リストを取得する
     *
     * @param placeId プレースID
     *
     * @return 取得したリスト
     */
    public ArrayList<Session> listByPlaceId(Long placeId) {
        ArrayList<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = _helper.getReadableDatabase();

            // The whole condition is in the text, with no bound arguments. For example, placeId 12
            // gives "ZPLACE = 12" and returns that place's sessions across all dates, in time
            // order.
            String sql = "select * from ZSESSIONS" + " where " + "ZPLACE" + " = " + placeId + " order by " + "ZDATE" + " asc," + "ZSTARTTIME" + " asc," + "ZENDTIME" + " asc";
            cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#listPlaceId, error=" + e.getMessage());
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
     * リストを取得する
     *
     * @param section2 セミナー分野（小分類）
     * @return 取得したリスト
     */
    public ArrayList<Session> listBySmallDep(String section2) {
        ArrayList<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = _helper.getReadableDatabase();

            // Doubling single quotes keeps the value inside the quoted literals below; for
            // example, Women's health becomes 'Women''s health'. A null section2 throws here
            // inside the try, so the result is an empty list.
            section2 = section2.replaceAll("'", "''");

            // A row matches when either its Japanese or its English second-level name equals the
            // value, so one call serves both languages.
            String sql = "select * from ZSESSIONS " + "where ZSECTION2_JA = '" + section2 + "' or ZSECTION2_EN = '" + section2 + "' order by ZSECTION2_SORT asc";
            cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#listBySmallDep, error=" + e.getMessage());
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
     * リストを取得する
     *
     * @param x :  x座標
     * @param y : y座標
     * @return 取得したリスト
     */
    public ArrayList<Session> listByPoint(int x, int y) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<Session> list = new ArrayList<Session>();
        try {
            db = _helper.getReadableDatabase();

            // The subquery finds every place at the exact map point (ZLX, ZLY). Sessions from all
            // such places are merged and sorted by date and time.
            String sql = "select * from ZSESSIONS where ZPLACE in (select Z_PK from ZPLACES where ZLX = ? and ZLY = ?) order by ZDATE asc, ZSTARTTIME asc, ZENDTIME asc";

            cursor = db.rawQuery(sql, new String[] { String.valueOf(x), String.valueOf(y) });

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("SessionDao#ListByPoint, error=" + e.getMessage());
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
     * リストを取得する
     *
     * @param categoryCode  カテゴリコード
     * @return 取得したリスト
     */
    public ArrayList<Session> listByCategoryCode(String categoryCode) {
        ArrayList<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = _helper.getReadableDatabase();

            StringBuilder sql = new StringBuilder(150);
            sql.append("select * from ").append("ZSESSIONS");
            sql.append(" where ").append("ZCATEGORY_CODE").append(" = ?");
            // ZSORT is the first sort key here, ahead of date, start time and end time.
            sql.append(" order by ").append("ZSORT").append(" asc, ");
            sql.append("ZDATE").append(" asc, ");
            sql.append("ZSTARTTIME").append(" asc, ");
            sql.append("ZENDTIME").append(" asc");
            cursor = db.rawQuery(sql.toString(), new String[] { categoryCode });

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(getSession(cursor));
                cursor.moveToNext();
            }
            sql.setLength(0);
        } catch (Exception e) {
            Logger.error("SessionDao#listByCategoryCode, error=" + e.getMessage());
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
     * データエンティティを生成する
     * @param cursor カーソル
     * @return データエンティティ
     */
    private Session getSession(Cursor cursor) {
        Session session = new Session();
        // Reads every ZSESSIONS column by name, so the cursor must carry all of them; the join
        // queries therefore select ZSESSIONS.* only. The column order in the row does not matter,
        // because each index is looked up by name.
        session.setId(cursor.getLong(cursor.getColumnIndex("Z_PK")));
        session.setCode(cursor.getString(cursor.getColumnIndex("ZCODE")));
        session.setCategoryCode(cursor.getString(cursor.getColumnIndex("ZCATEGORY_CODE")));
        session.setCategoryJa(cursor.getString(cursor.getColumnIndex("ZCATEGORY_JA")));
        session.setCategoryEn(cursor.getString(cursor.getColumnIndex("ZCATEGORY_EN")));
        session.setCategorySort(cursor.getInt(cursor.getColumnIndex("ZCATEGORY_SORT")));
        session.setDate(cursor.getString(cursor.getColumnIndex("ZDATE")));
        session.setStartTime(cursor.getString(cursor.getColumnIndex("ZSTARTTIME")));
        session.setEndTime(cursor.getString(cursor.getColumnIndex("ZENDTIME")));
        session.setPlaceId(cursor.getLong(cursor.getColumnIndex("ZPLACE")));
        session.setSection1Ja(cursor.getString(cursor.getColumnIndex("ZSECTION1_JA")));
        session.setSection1En(cursor.getString(cursor.getColumnIndex("ZSECTION1_EN")));
        session.setSection1Sort(cursor.getInt(cursor.getColumnIndex("ZSECTION1_SORT")));
        session.setSection2Ja(cursor.getString(cursor.getColumnIndex("ZSECTION2_JA")));
        session.setSection2En(cursor.getString(cursor.getColumnIndex("ZSECTION2_EN")));
        session.setSection2Sort(cursor.getInt(cursor.getColumnIndex("ZSECTION2_SORT")));
        session.setTitleJa(cursor.getString(cursor.getColumnIndex("ZTITLE_JA")));
        session.setTitleEn(cursor.getString(cursor.getColumnIndex("ZTITLE_EN")));
        session.setPresenterJa(cursor.getString(cursor.getColumnIndex("ZPRESENTER_JA")));
        session.setPresenterEn(cursor.getString(cursor.getColumnIndex("ZPRESENTER_EN")));
        session.setOtherJa(cursor.getString(cursor.getColumnIndex("ZOTHER_JA")));
        session.setOtherEn(cursor.getString(cursor.getColumnIndex("ZOTHER_EN")));
        session.setSort(cursor.getInt(cursor.getColumnIndex("ZSORT")));
        session.setLocale(cursor.getString(cursor.getColumnIndex("ZLOCALE")));
        session.setSubtitleJa(cursor.getString(cursor.getColumnIndex("ZSUBTITLE_JA")));
        session.setSubtitleEn(cursor.getString(cursor.getColumnIndex("ZSUBTITLE_EN")));
        session.setListOtherJa(cursor.getString(cursor.getColumnIndex("ZLIST_OTHER_JA")));
        session.setListOtherEn(cursor.getString(cursor.getColumnIndex("ZLIST_OTHER_EN")));
        session.setTimetableFlg(cursor.getInt(cursor.getColumnIndex("ZTIMETABLE_FLG")));
        session.setWithdrawFlg(cursor.getInt(cursor.getColumnIndex("ZWITHDRAW_FLG")));
        session.setSpecial(cursor.getString(cursor.getColumnIndex("ZSPECIAL")));
        return session;
    }

    /**
     * データエンティティを生成する
     * @param cursor カーソル
     * @return データエンティティ
     */
    private SessionDetailItem getSessionBySubAttach(Cursor cursor) {
        SessionDetailItem item = new SessionDetailItem();
        Session session = new Session();
        Place place = new Place();
        // Fills only the fields that createSubAttachSql selects. The other Session fields keep
        // whatever the default constructor leaves, so sub-attach callers get no code, place id or
        // section data.
        session.setId(cursor.getLong(cursor.getColumnIndex("Z_PK")));
        session.setCategoryJa(cursor.getString(cursor.getColumnIndex("ZCATEGORY_JA")));
        session.setCategoryEn(cursor.getString(cursor.getColumnIndex("ZCATEGORY_EN")));
        session.setDate(cursor.getString(cursor.getColumnIndex("ZDATE")));
        session.setStartTime(cursor.getString(cursor.getColumnIndex("ZSTARTTIME")));
        session.setEndTime(cursor.getString(cursor.getColumnIndex("ZENDTIME")));
        session.setTitleJa(cursor.getString(cursor.getColumnIndex("ZTITLE_JA")));
        session.setTitleEn(cursor.getString(cursor.getColumnIndex("ZTITLE_EN")));

        // Place names come from the LEFT JOIN and read as null when the session has no matching
        // ZPLACES row.
        place.setHallJa(cursor.getString(cursor.getColumnIndex("ZHALL_JA")));
        place.setHallEn(cursor.getString(cursor.getColumnIndex("ZHALL_EN")));
        place.setPlaceJa(cursor.getString(cursor.getColumnIndex("ZPLACE_JA")));
        place.setPlaceEn(cursor.getString(cursor.getColumnIndex("ZPLACE_EN")));

        item.setSession(session);
        item.setPlace(place);
        return item;
    }

    /**
     * in句用のプレースホルダ文字列を生成する
     * @param count プレースホルダの数
     * @return プレースホルダ文字列
     */
    private String createPlaceholders(int count) {
        // Produces count question marks separated by commas: 3 gives "?,?,?", 1 gives "?" and 0
        // gives an empty string. Callers must bind exactly count arguments in the same position.
        StringBuilder sb = new StringBuilder(count * 2);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * サブアタッチ一覧取得用SQLを生成する
     * @param inValue inとして用いるプレースホルダ一覧
     * @return SQL
     */
    private String createSubAttachSql(String inValue) {
        StringBuilder sql = new StringBuilder(700);
        // DISTINCT folds the repeated rows that arise when several listed subjects belong to the
        // same session.
        sql.append("SELECT DISTINCT ZSESSIONS.Z_PK, ZSESSIONS.ZCATEGORY_JA, ZSESSIONS.ZCATEGORY_EN, ");
        sql.append("ZSESSIONS.ZDATE, ZSESSIONS.ZSTARTTIME, ZSESSIONS.ZENDTIME, ZSESSIONS.ZTITLE_JA, ");
        sql.append("ZSESSIONS.ZTITLE_EN, ZPLACES.ZHALL_JA, ZPLACES.ZHALL_EN, ZPLACES.ZPLACE_JA, ");
        sql.append("ZPLACES.ZPLACE_EN ");

        sql.append("FROM ZSESSIONS ");
        // Joining subjects on ZSESSION and filtering their codes selects the parent sessions of
        // the given subjects. Without DISTINCT, each matching subject would add its own row.
        sql.append("JOIN ZSUBJECTS ON ZSUBJECTS.ZSESSION = ZSESSIONS.Z_PK AND ZSUBJECTS.ZCODE IN (");
        sql.append(inValue);
        sql.append(") ");
        // LEFT JOIN keeps sessions without a place, leaving the four place columns null.
        sql.append("LEFT JOIN ZPLACES ON ZSESSIONS.ZPLACE = ZPLACES.Z_PK ");

        // Chronological order: date, start time, end time.
        sql.append("ORDER BY ZSESSIONS.ZDATE, ZSESSIONS.ZSTARTTIME, ZSESSIONS.ZENDTIME");
        return sql.toString();
    }

    /**
     * 取消／復活分の一覧を取得する
     * @param withdrawFlg 取消一覧を取得したい場合はtrue、復活一覧を取得したい場合はfalse
     * @return 取得データリスト
     */
    public ArrayList<Session> getWithdrawList(boolean withdrawFlg){
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<Session> list = new ArrayList<Session>();

        StringBuilder sql = new StringBuilder(500);
        sql.append("SELECT * ");
        sql.append("FROM ").append("ZSESSIONS");
        sql.append(" WHERE ");

        // true selects ZWITHDRAW_FLG = 1 and false selects 0. Rows with any other value, or NULL,
        // appear in neither list.
        if(withdrawFlg){
            sql.append("ZWITHDRAW_FLG").append(" = 1");
        }else{
            sql.append("ZWITHDRAW_FLG").append(" = 0");
        }

        try {
            // The statement has no bound arguments, since the flag becomes one of two fixed
            // literals, and it is logged in full before running.
            Logger.debug("SQL: " + sql.toString());

            db = _helper.getReadableDatabase();
            cursor = db.rawQuery(sql.toString(), null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each matching row is mapped in full through getSession.
                list.add(getSession(cursor));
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
     * 取消／復活分の件数を取得する
     * @param withdrawFlg 取消件数を取得したい場合はtrue、復活件数を取得したい場合はfalse
     * @return 取得データ件数
     */
    public int getWithdrawListCount(boolean withdrawFlg){
        Cursor cursor = null;
        SQLiteDatabase db = null;
        int count = 0;

        StringBuilder sql = new StringBuilder(500);
        // count(*) always yields exactly one row, so moveToFirst followed by getInt(0) reads the
        // total. On any error the method returns 0.
        sql.append("SELECT count(*) ");
        sql.append("FROM ").append("ZSESSIONS");
        sql.append(" WHERE ");

        if(withdrawFlg){
            sql.append("ZWITHDRAW_FLG").append(" = 1");
        }else{
            sql.append("ZWITHDRAW_FLG").append(" = 0");
        }

        try {
            Logger.debug("SQL: " + sql.toString());

            db = _helper.getReadableDatabase();
            cursor = db.rawQuery(sql.toString(), null);

            cursor.moveToFirst();
            count = cursor.getInt(0);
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

        return count;
    }
}
