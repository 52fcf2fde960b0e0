package jp.qualevel.procguide.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StreamUtils;

/**
 * SQLiteOpenHelper
 * 
 */
public final class DatabaseOpenHelper extends SQLiteOpenHelper {

	/** construct database file name */
	private static final String DB_NAME = "procguide.db";

	/** construct database version */
	private static final int DB_VERSION = 1;

	/** file prefix when divided */
	private static final String DEVIDED_FILE_PREFIX = "dbfiles/splitdb";

	/** file divide num */
	private static final int FILE_DIVIDED_NUM = 7;

	/** Android context */
	private Context _context = null;

	/**
	 * @param context
	 */
	private DatabaseOpenHelper(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
		_context = context;
	}

	/**
	 * @param context
	 */
	public DatabaseOpenHelper(Context context) {
		this(new ContextWrapWrapper(context), DB_NAME);
	}

	/**
	 * set database 
	 * @throws IOException
	 */
	public void setDatabase() throws IOException {
		// Only when no readable database file exists is the file rebuilt from the split assets, so
		// an existing copy is never overwritten here.
		if (!checkDatabaseExists()) {
			// This calls the base-class open, because the overridden getReadableDatabase only
			// opens a file that already exists and returns null otherwise.
			_context.getDatabasePath(DB_NAME).getParentFile().mkdirs();
			super.getReadableDatabase();
			combineDevidedFiles(_context.getFilesDir() + "/");
			super.close();
		}
	}

	/**
	 * check database exists
	 * 
	 * @return boolean true:exists false:not exists
	 */
	public boolean checkDatabaseExists() {
		// Any failure to open read-only counts as missing, including a file that exists but is not
		// a valid database.
		SQLiteDatabase checkDb = null;
		try {
			String path =
					_context.getDatabasePath(DB_NAME)
							.getAbsolutePath();
			checkDb = SQLiteDatabase
					.openDatabase(path,
							null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// no previous database
			Logger.info("Database not exist");
		}
		if (checkDb != null) {
			checkDb.close();
		}
		return checkDb != null;
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Database is already created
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

	/**
	 * @param filename
	 */
	public void copyAssetsFile2InsideData(String filename) {
		// Copies one asset to the same relative name under the files directory, replacing any
		// earlier file; failures are swallowed, so the caller gets no signal.
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		try {
			AssetManager am = _context.getResources().getAssets();
			is = new BufferedInputStream(
					am.open(filename, AssetManager.ACCESS_STREAMING));
			String outputFile = _context.getFilesDir().toString() + "/"
					+ filename;
			os = new BufferedOutputStream(
					new FileOutputStream(outputFile, false));

			byte[] buff = new byte[1024];
			int size = 0;

			while ((size = is.read(buff, 0, buff.length)) > -1) {
				os.write(buff, 0, size);
			}
			os.flush();
		} catch (Exception e) {
			// ignore
		} finally {
			StreamUtils.close(is);
			StreamUtils.close(os);
		}
	}

	/**
	 * Concatenates splitdb1 through splitdb7, in that order, into the database file. Any failure
	 * deletes the output so that a partly joined file is not kept, and is thrown to the caller.
	 */
	private void combineDevidedFiles(String destination) throws IOException {
		File destFile = new File(destination);
		// The directory must exist before FileOutputStream can create the database file in it.
		destFile.mkdirs();
		BufferedOutputStream os = null;

		destFile = _context.getDatabasePath(DB_NAME);

		BufferedInputStream is = null;
		try {
			AssetManager am = _context.getAssets();

			os = new BufferedOutputStream(new FileOutputStream(destFile),
					8192);

			// AssetsからInputStream生成
			for (int i = 1; i <= FILE_DIVIDED_NUM; i++) {
				is = new BufferedInputStream(
						am.open(DEVIDED_FILE_PREFIX + String.valueOf(i),
								AssetManager.ACCESS_STREAMING),
						8192);
				final byte[] buff = new byte[8192];
				int size = 0;

				// read and write files
				while ((size = is.read(buff)) != -1) {
					os.write(buff, 0, size);
				}
				os.flush();
				StreamUtils.close(is);
			}
		} catch (Exception e) {
			// エラー発生時はFileを削除
			destFile.delete();
			Logger.debug("ERROR! => combining deviced files");
			throw new IOException("combining divided files", e);
		} finally {
			StreamUtils.close(is);
			StreamUtils.close(os);
		}
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#getWritableDatabase()
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Opens the existing file directly and returns null if it cannot be opened; onCreate and
		// onUpgrade never run through this path.
		SQLiteDatabase db = null;
		try {
			final File file = _context.getDatabasePath(DB_NAME);
			String path = file.getAbsolutePath();
			db = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			// XXX ignore
		}
		return db;
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#getReadableDatabase()
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Same as getWritableDatabase but read-only; callers must handle null.
		SQLiteDatabase db = null;
		try {
			final File file = _context.getDatabasePath(DB_NAME);
			String path = file.getAbsolutePath();
			db = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// XXX ignore
		}
		return db;
	}

}
