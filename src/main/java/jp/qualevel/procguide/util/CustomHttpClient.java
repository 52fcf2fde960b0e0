/*
 * Downloads one URL to a file with a new Apache HttpClient for each call. Timeouts, I/O errors and
 * any status other than 200 end in an IOException, and a malformed URL ends in a
 * URISyntaxException. The body is streamed to disk in 1 KB chunks, and the finally block releases
 * every resource whether or not the download worked.
 */
package jp.qualevel.procguide.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class CustomHttpClient {

	/** タイムアウト(ミリ秒) */
	private static final int TIMEOUT = 30000;

	private CustomHttpClient () {
	}

	/**
	 * URLのファイルをダウンロードして dirPath/fileName に保存する（既存のファイルは上書き）
	 * 
	 * @throws IOException 通信・保存に失敗したとき、HTTPステータスが200以外のとき
	 * @throws URISyntaxException URLが不正なとき
	 */
	public static void downloadFile (String url, String fileName, String dirPath) throws IOException,
			URISyntaxException {
		DefaultHttpClient client = new DefaultHttpClient();
		// The wait to connect and the wait between reads both give up after 30 seconds.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);

		InputStream in = null;
		OutputStream out = null;
		try {
			HttpResponse response = client.execute(new HttpGet(new URI(url)));
			int status = response.getStatusLine().getStatusCode();
			// The status is checked before the file is opened, so a failed request leaves any
			// existing file untouched.
			if (status != HttpStatus.SC_OK) {
				throw new IOException("download failed, status=" + status + ", url=" + url);
			}
			File dir = new File(dirPath);
			dir.mkdirs();
			in = response.getEntity().getContent();
			// false means the file is overwritten, not appended to.
			out = new FileOutputStream(new File(dir, fileName), false);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			// StreamUtils.close swallows its own errors, so all three releases run and the caller
			// sees the original exception, if there was one.
			StreamUtils.close(out);
			StreamUtils.close(in);
			// Each call owns its client, so shutting down its connection manager frees the
			// connection.
			client.getConnectionManager().shutdown();
		}
	}
}
