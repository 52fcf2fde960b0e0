package jp.qualevel.procguide.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper of the status databases. UserDb is user_data.db, the same file and schema that
 * UserDatabaseOpenHelper creates; ConfitDb is confit_data.db, which holds only the three status
 * tables.
 */
public final class ConfitDatabaseOpenHelper extends SQLiteOpenHelper {

	/** database kind */
	public enum DbType {
		UserDb, ConfitDb
	}

	/** user database file name (UserDatabaseOpenHelper) */
	private static final String USER_DB_NAME = "user_data.db";

	/** confit database file name */
	private static final String CONFIT_DB_NAME = "confit_data.db";

	/** construct database version */
	private static final int DB_VERSION = 1;

	/** Android context */
	private Context _context;

	/** database kind */
	private DbType _dbType;

	/**
	 * the constructor
	 *
	 */
	public ConfitDatabaseOpenHelper(Context context, DbType dbType) {
		super(context, dbType == DbType.ConfitDb ? CONFIT_DB_NAME : USER_DB_NAME, null, DB_VERSION);
		_context = context;
		_dbType = dbType;
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (_dbType != DbType.ConfitDb) {
			// Whichever helper opens user_data.db first creates it with the same tables.
			new UserDatabaseOpenHelper(_context).onCreate(db);
			return;
		}
		db.beginTransaction();
		try {
			db.execSQL("create table seminar_statuses(id integer primary key autoincrement,"
					+ "seminar_code text not null unique,bookmark_flg boolean,schedule_flg boolean,"
					+ "bookmark_send_flg boolean,schedule_send_flg boolean,bookmark_updated_at text,"
					+ "schedule_updated_at text,bookmark_last_save text,schedule_last_save text,"
					+ "type integer)");
			db.execSQL("create table subject_statuses(id integer primary key autoincrement,"
					+ "session_code text, subject_code text not null unique,bookmark_flg boolean,"
					+ "schedule_flg boolean,bookmark_send_flg boolean,schedule_send_flg boolean,"
					+ "bookmark_updated_at text,schedule_updated_at text,bookmark_last_save text,"
					+ "schedule_last_save text)");
			db.execSQL("create table exhibitor_statuses(id integer primary key autoincrement,"
					+ "exhibitor_code text not null unique,bookmark_flg boolean,schedule_flg boolean,"
					+ "bookmark_send_flg boolean,bookmark_updated_at text,bookmark_last_save text,"
					+ "visited_flg boolean)");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
	 *      int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No upgrading function yet.
	}
}
