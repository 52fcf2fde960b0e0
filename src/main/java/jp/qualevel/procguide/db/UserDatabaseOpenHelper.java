/*
 * Builds the schema of a writable per-user database that holds status rows for seminars, subjects
 * and exhibitors, free-text notes, key/value properties and news read state. SQLiteOpenHelper
 * calls onCreate only when the database file is first created, and every create statement runs
 * inside one transaction so the schema is built whole or not at all. Each table is spelled out
 * with a StringBuilder and passed to execSQL one statement at a time. Version 1 is the only
 * version, so onUpgrade has nothing to run.
 */
package jp.qualevel.procguide.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper
 *
 */
public final class UserDatabaseOpenHelper extends SQLiteOpenHelper {

    /** construct database file name */
    private static final String DB_NAME = "user_data.db";

    /** construct database version */
    private static final int DB_VERSION = 1;

    /** Android context */
    private Context _context;

    /**
     * the constructor
     *
     */
    public UserDatabaseOpenHelper(Context context) {
        // The plain context is passed here, so the file resolves through the platform's default
        // database directory.
        super(context, DB_NAME, null, DB_VERSION);
        _context = context;
    }

    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The explicit transaction means an exception from any execSQL skips
        // setTransactionSuccessful, and endTransaction then rolls back every table made so far.
        db.beginTransaction();

        try {
            // These appends build "create table seminar_statuses(id integer primary key
            // autoincrement,seminar_code text not null unique,...,type integer)". Because
            // seminar_code is unique, inserting a second row for the same seminar fails.
            StringBuilder seminarStatusSql = new StringBuilder(100);
            seminarStatusSql.append("create table ").append("seminar_statuses").append("(");
            seminarStatusSql.append("id").append(" integer primary key autoincrement,");
            seminarStatusSql.append("seminar_code").append(" text not null unique,");
            // SQLite has no boolean storage class, so a column declared boolean gets numeric
            // affinity and its flags are stored as integers.
            seminarStatusSql.append("bookmark_flg").append(" boolean,");
            seminarStatusSql.append("schedule_flg").append(" boolean,");
            seminarStatusSql.append("bookmark_send_flg").append(" boolean,");
            seminarStatusSql.append("schedule_send_flg").append(" boolean,");
            seminarStatusSql.append("bookmark_updated_at").append(" text,");
            seminarStatusSql.append("schedule_updated_at").append(" text,");
            seminarStatusSql.append("bookmark_last_save").append(" text,");
            seminarStatusSql.append("schedule_last_save").append(" text,");
            seminarStatusSql.append("type").append(" integer)");
            db.execSQL(seminarStatusSql.toString());

            // This table has the same shape as seminar_statuses, adds session_code and drops type.
            // Only subject_code is unique, so many subjects may share one session_code.
            StringBuilder subjectStatusSql = new StringBuilder(100);
            subjectStatusSql.append("create table ").append("subject_statuses").append("(");
            subjectStatusSql.append("id").append(" integer primary key autoincrement,");
            subjectStatusSql.append("session_code").append(" text, ");
            subjectStatusSql.append("subject_code").append(" text not null unique,");
            subjectStatusSql.append("bookmark_flg").append(" boolean,");
            subjectStatusSql.append("schedule_flg").append(" boolean,");
            subjectStatusSql.append("bookmark_send_flg").append(" boolean,");
            subjectStatusSql.append("schedule_send_flg").append(" boolean,");
            subjectStatusSql.append("bookmark_updated_at").append(" text,");
            subjectStatusSql.append("schedule_updated_at").append(" text,");
            subjectStatusSql.append("bookmark_last_save").append(" text,");
            subjectStatusSql.append("schedule_last_save").append(" text)");
            db.execSQL(subjectStatusSql.toString());

            // Exhibitors keep only the bookmark sync columns and add visited_flg; they have no
            // schedule send or schedule timestamp columns.
            StringBuilder exhibitorStatusSql = new StringBuilder(100);
            exhibitorStatusSql.append("create table ").append("exhibitor_statuses").append("(");
            exhibitorStatusSql.append("id").append(" integer primary key autoincrement,");
            exhibitorStatusSql.append("exhibitor_code").append(" text not null unique,");
            exhibitorStatusSql.append("bookmark_flg").append(" boolean,");
            exhibitorStatusSql.append("schedule_flg").append(" boolean,");
            exhibitorStatusSql.append("bookmark_send_flg").append(" boolean,");
            exhibitorStatusSql.append("bookmark_updated_at").append(" text,");
            exhibitorStatusSql.append("bookmark_last_save").append(" text,");
            exhibitorStatusSql.append("visited_flg").append(" boolean)");
            db.execSQL(exhibitorStatusSql.toString());

            StringBuilder noteSql = new StringBuilder(100);
            noteSql.append("create table ").append("notes").append("(");
            noteSql.append("id").append(" integer primary key autoincrement,");
            // target is an integer and target_code is text, and neither is unique, so one item may
            // carry several notes.
            noteSql.append("target").append(" integer not null,");
            noteSql.append("target_code").append(" text not null,");
            noteSql.append("detail").append(" text)");
            db.execSQL(noteSql.toString());

            // execSQL runs only one statement, so each index is created separately
            StringBuilder noteIdx = new StringBuilder(100);
            noteIdx.append("create index idx_note_target on ").append("notes").append("(");
            noteIdx.append("target").append(")");
            db.execSQL(noteIdx.toString());
            StringBuilder noteCodeIdx = new StringBuilder(100);
            noteCodeIdx.append("create index idx_note_target_code on ").append("notes").append("(");
            noteCodeIdx.append("target_code").append(")");
            db.execSQL(noteCodeIdx.toString());

            StringBuilder propertySql = new StringBuilder(100);
            propertySql.append("create table ").append("properties").append("(");
            propertySql.append("id").append(" integer primary key autoincrement,");
            // key is not null and unique, so each property name maps to at most one row.
            propertySql.append("key").append(" text not null unique,");
            propertySql.append("value").append(" text)");
            db.execSQL(propertySql.toString());

            StringBuilder propertyIdx = new StringBuilder(100);
            propertyIdx.append("create index idx_property_key on ").append("properties").append("(");
            propertyIdx.append("key").append(")");
            db.execSQL(propertyIdx.toString());

            StringBuilder newsInfoSql = new StringBuilder(100);
            newsInfoSql.append("create table ").append("news_info").append("(");
            newsInfoSql.append("id").append(" integer primary key autoincrement,");
            newsInfoSql.append("key").append(" text not null unique,");
            // type falls back to 0 when an insert omits it. already_read has no default, so an
            // insert that leaves it out is rejected by the not-null constraint.
            newsInfoSql.append("type").append(" integer not null default 0,");
            newsInfoSql.append("already_read").append(" integer not null)");
            db.execSQL(newsInfoSql.toString());

            StringBuilder newsInfoIdx = new StringBuilder(100);
            newsInfoIdx.append("create index idx_news_info_key on ").append("news_info");
            newsInfoIdx.append("(").append("key").append(")");
            db.execSQL(newsInfoIdx.toString());

            // Success is marked only after the last index has been created.
            db.setTransactionSuccessful();
        } finally {
            // This always runs: it commits if success was marked and rolls back otherwise, and any
            // exception still propagates to the caller.
            db.endTransaction();
        }
    }

    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
     *      int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // Distribute database. No upgrading function yet.
    }
}
