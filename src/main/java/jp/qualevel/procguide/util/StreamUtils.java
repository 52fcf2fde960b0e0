/*
 * Closes streams quietly, for use in finally blocks.
 */
package jp.qualevel.procguide.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {

	private StreamUtils () {
	}

	/**
	 * nullでなければ閉じる。例外は投げない。
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			Logger.error("StreamUtils#close, error=" + e.getMessage());
		}
	}
}
