/*
 * Opens one of two SQLite files, chosen by DbType, and hands creation of a new file to
 * UserDatabaseOpenHelper's onCreate, so both files get that helper's tables.
 */
package jp.qualevel.procguide.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper of the status databases. UserDb is user_data.db, the same file and schema that
 * UserDatabaseOpenHelper creates; ConfitDb is confit_data.db, created with the same schema.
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

	/**
	 * the constructor
	 *
	 */
	public ConfitDatabaseOpenHelper(Context context, DbType dbType) {
		// Any value other than ConfitDb selects the user database file; a null dbType does too,
		// since the comparison is by reference and throws nothing.
		super(context, dbType == DbType.ConfitDb ? CONFIT_DB_NAME : USER_DB_NAME, null, DB_VERSION);
		// Kept only so onCreate can build a UserDatabaseOpenHelper with it.
		_context = context;
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both files take the user database's tables; whichever helper opens user_data.db first
		// creates it.
		new UserDatabaseOpenHelper(_context).onCreate(db);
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
