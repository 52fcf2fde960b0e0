/*
 * Lets other apps open files packaged in this app's assets through content URIs. openAssetFile
 * copies the requested asset into the cache directory and returns a read-only descriptor on that
 * copy. getType reports PDF for .pdf paths, and query, insert, delete and update do nothing.
 */
package jp.qualevel.procguide.jsap2014s;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StreamUtils;

/**
 * アセットのファイルを外部アプリ（PDFビューア等）に渡すContentProvider。
 * content://jp.qualevel.procguide.jsap2014s.AssetFile/html_files/test.pdf は
 * アセットの html_files/test.pdf を開く。
 */
public class AssetFileProvider extends ContentProvider {

	private static final String PDF_TYPE = "application/pdf";

	@Override
	public boolean onCreate() {
		// Nothing to prepare; each file is copied when openAssetFile is called.
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// The path without its leading "/" is the asset path.
		String path = uri.getPath().substring(1);

		// Packaged assets may be compressed and cannot be handed out directly, so the file is
		// copied to the cache directory and that copy is opened read-only.
		File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContext().getAssets().open(path);
			// Opening the output overwrites any earlier copy with this name; copies are named by
			// the last path segment only, so html_files/a/x.pdf and html_files/b/x.pdf use the
			// same cache file.
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			Logger.error("ERROR: " + e);
			// Any read or write failure is reported as FileNotFoundException, the only checked
			// exception this method declares.
			throw new FileNotFoundException(path);
		} finally {
			// Both streams are closed before the copy is opened below, so the descriptor sees the
			// whole written file.
			StreamUtils.close(out);
			StreamUtils.close(in);
		}

		// The requested mode is not consulted; the copy is always opened read-only.
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		// UNKNOWN_LENGTH makes the descriptor cover the file from offset 0 to its end.
		return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
	}

	@Override
	public String getType(Uri uri) {
		// Lower-casing first makes .PDF match as well; any other extension gives null, leaving the
		// type unknown.
		if (uri.getPath().toLowerCase().endsWith(".pdf")) {
			return PDF_TYPE;
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
