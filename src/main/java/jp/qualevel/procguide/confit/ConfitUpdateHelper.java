/*
 * Checks whether newer conference data exists and replaces the content database with an update
 * file. Both status getters fetch a {type, updatedAt} object, one from the Confit API and one from
 * a static JSON file. Each passes the object through newerStatus, which drops it when updatedAt
 * equals the stored web_update_date property. replaceSQLiteData overwrites the content database
 * file with the update file from the app's files directory.
 */
package jp.qualevel.procguide.confit;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.qualevel.procguide.confit.model.ConfitParameter;
import jp.qualevel.procguide.confit.model.ConfitResult;
import jp.qualevel.procguide.dao.PropertyDao;
import jp.qualevel.procguide.db.ContextWrapWrapper;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.Property;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StreamUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * データ更新の確認と、SQLiteファイルによるコンテンツDBの置き換え
 */
public class ConfitUpdateHelper {

	/** 更新状態取得API */
	private static final String UPDATE_STATUS = "update_status";

	/** タイムアウト(ミリ秒) */
	private static final int TIMEOUT = 30000;

	/** Context */
	private Context _context;

	/**
	 * コンストラクタ
	 * 
	 * @param context Context
	 */
	public ConfitUpdateHelper(Context context) {
		this._context = context;
	}

	/**
	 * Confit APIで更新状態を取得する
	 * 
	 * @return {type, updatedAt}。updatedAtが前回の更新日時(web_update_date)と同じとき、取得できないときはnull
	 */
	public JSONObject getUpdateStatusData() {
		ConfitParameter parameter = new ConfitParameter();
		parameter.setAction(UPDATE_STATUS);
		parameter.put("eventCode", _context.getString(R.string.confit_event_code));
		ConfitResult result = ConfitApi.post(parameter);
		if (result.getResponseCode() == ConfitResult.RESPONSE_OK) {
			// Only an OK answer is checked; a -1 failure or any other code gives null.
			return newerStatus(result.getData());
		}
		return null;
	}

	/**
	 * 静的JSON(AppSetting.STATIC_JSON_TRIGGER_URL)で更新状態を取得する
	 * 
	 * @return {type, updatedAt}。updatedAtが前回の更新日時(web_update_date)と同じとき、取得できないときはnull
	 */
	public JSONObject getStaticUpdateStatusData() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			// The conference name is appended directly to the trigger URL.
			HttpResponse response = client.execute(new HttpGet(AppSetting.STATIC_JSON_TRIGGER_URL
					+ AppSetting.CONFERENCE));
			// A status other than 200, a network error or a body that is not a JSON object all
			// give null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return newerStatus(new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")));
			}
		} catch (Exception e) {
			Logger.error("ConfitUpdateHelper#getStaticUpdateStatusData, error=" + e);
		} finally {
			// The client is shut down on every path, including the early return.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 展開済みの ConfitAppVer121.sqlite でコンテンツDB(procguide.db)を置き換える
	 * 
	 * @return 置き換えたとき、true
	 * @throws IOException ファイルがない、コピーできないとき
	 */
	public boolean replaceSQLiteData() throws IOException {
		// The source is in the app's files directory, and the target is the database path of
		// AppSetting.DB_NAME as resolved by ContextWrapWrapper.
		File source = new File(_context.getFilesDir(), AppSetting.UPDATE_SQLITE_FILE_NAME);
		File dest = new ContextWrapWrapper(_context).getDatabasePath(AppSetting.DB_NAME);

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			// The target is truncated rather than appended to, then filled in 8192-byte chunks
			// until read returns -1.
			out = new FileOutputStream(dest, false);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			StreamUtils.close(in);
			StreamUtils.close(out);
		}
		// Any failure comes out as an IOException, so true is the only value ever returned.
		return true;
	}

	private JSONObject newerStatus(JSONObject status) {
		// Example: a stored "10" and an answer of "10" give null, but "10" against "10.0" are
		// different strings, so the status is returned. A missing updatedAt or a missing stored
		// property also returns the status.
		String updatedAt = status.optString("updatedAt", null);
		Property property = new PropertyDao(_context).findByKey("web_update_date");
		// Plain string inequality, as TopMenuActivity compares.
		if (property != null && property.getValue() != null && property.getValue().equals(updatedAt)) {
			return null;
		}
		return status;
	}
}
