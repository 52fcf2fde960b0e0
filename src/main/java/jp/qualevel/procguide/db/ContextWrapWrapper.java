package jp.qualevel.procguide.db;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * ContextWrapper
 * 
 */
public class ContextWrapWrapper extends ContextWrapper {

	public ContextWrapWrapper(Context context) {
		super(context);
	}

	/**
	 * @see android.content.ContextWrapper#getDatabasePath(java.lang.String)
	 */
	@Override
	public File getDatabasePath(String name) {
		// Every database name resolves into the app's files directory instead of the platform's
		// default database directory.
		File dir = getFilesDir();
		return new File(dir, name);
	}


}
