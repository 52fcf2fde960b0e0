/*
 * Extracts every entry of a zip file stored in the app's files directory into that same directory,
 * skipping entries whose paths would land outside it and reporting any failure to the caller as an
 * IOException.
 */
package jp.qualevel.procguide.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

	private FileUtils () {
	}

	public static void unzipDataFile (String filename, Context context) throws IOException {
		InputStream fis = null;
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			// The archive is looked up by name inside the files directory, so the caller passes
			// only a file name.
			String zipname = context.getFilesDir() + "/" + filename;
			fis = new FileInputStream(zipname);
			zis = new ZipInputStream(fis);

			while (true) {
				ZipEntry ze;
				if ((ze = zis.getNextEntry()) != null) {

					// 展開先がfilesディレクトリの外になるエントリは飛ばす
					File outFile = new File(context.getFilesDir(), ze.getName());
					// The trailing separator keeps a sibling folder such as files2 from passing
					// the prefix test.
					if (!outFile.getCanonicalPath().startsWith(context.getFilesDir().getCanonicalPath() + File.separator)) {
						zis.closeEntry();
						continue;
					}

					// Append is false, so an existing file of the same name is overwritten; parent
					// folders are not created, so an entry in a new subfolder fails to open and
					// aborts the whole extraction.
					fos = new FileOutputStream(context.getFilesDir().toString() + "/"
					+ ze.getName(), false);

					final int size = 1024;
					byte[] buf = new byte[size];

					int len = 0;
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((len = zis.read(buf, 0, buf.length)) > -1) {
						fos.write(buf, 0, len);
					}

					fos.close();

					// この辺でEntry毎の終端処理（必要なら）
					zis.closeEntry();
				} else {
					break;
				}
			}
			// 全て完了後終端処理
			zis.close();
		} catch (Exception e) {
			// Every exception, runtime ones included, is logged and then rethrown wrapped with the
			// file name.
			Logger.error("FileUtils#unzipDataFile, ERROR = " + e);
			// 呼出し元に失敗を返す
			throw new IOException("unzipping " + filename, e);
		} finally {
			// Closing in finally also covers a failure midway through an entry, while fos is still
			// open.
			StreamUtils.close(fos);
			StreamUtils.close(fis);
			StreamUtils.close(zis);
		}
	}
}
