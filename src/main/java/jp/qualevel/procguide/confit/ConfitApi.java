/*
 * Sends requests to the Confit API base URL from AppSetting and turns each answer into a
 * ConfitResult. get and post build the request, and execute sends it on a fresh client and parses
 * the JSON envelope. Any exception on the way is logged by the public method that caught it, which
 * then returns the failure result.
 */
package jp.qualevel.procguide.confit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.qualevel.procguide.confit.model.ConfitParameter;
import jp.qualevel.procguide.confit.model.ConfitResult;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Confit API呼び出しクラス
 * <p>
 * Every answer body is {"code": int, "data": {...}}. Nothing is thrown and null is never
 * returned: a failed request or an unreadable body gives code -1 with empty data.
 */
public class ConfitApi {

	/** 通信失敗 */
	private static final int RESPONSE_FAILED = -1;

	/** タイムアウト(ミリ秒) */
	private static final int TIMEOUT = 30000;

	/**
	 * Only static calls are offered, so no instance is ever made.
	 */
	private ConfitApi() {
	}

	/**
	 * GETでAPIを実行する
	 * 
	 * @param action クエリを含むアクション
	 * @return 実行結果
	 */
	public static ConfitResult get(String action) {
		try {
			// The action is appended to the base URL as it is, so any query string must already be
			// encoded in it.
			return execute(new HttpGet(AppSetting.CONFIT_API_URL + action));
		} catch (Exception e) {
			Logger.error("ConfitApi#get, action=" + action + ", error=" + e);
		}
		return new ConfitResult(RESPONSE_FAILED, new JSONObject());
	}

	/**
	 * POSTでAPIを実行する（フォーム形式、UTF-8）
	 * 
	 * @param parameter アクションと送信項目
	 * @return 実行結果
	 */
	public static ConfitResult post(ConfitParameter parameter) {
		try {
			HttpPost httpPost = new HttpPost(AppSetting.CONFIT_API_URL + parameter.getAction());
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Each map entry becomes one form field, in whatever order the parameter map iterates.
			for (Map.Entry<String, String> entry : parameter.getParameters().entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			return execute(httpPost);
		} catch (Exception e) {
			Logger.error("ConfitApi#post, action=" + parameter.getAction() + ", error=" + e);
		}
		return new ConfitResult(RESPONSE_FAILED, new JSONObject());
	}

	private static ConfitResult execute(HttpUriRequest request) throws Exception {
		// Each request gets a new client, which is shut down in the finally block, so no
		// connection is kept between calls.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpParams params = client.getParams();
			// The 30000 ms limit applies separately to connecting and to waiting on the socket, so
			// a slow answer can take longer than that in total.
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);

			HttpResponse response = client.execute(request);
			// The envelope carries the result code, whatever the HTTP status is.
			JSONObject body = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			JSONObject data = body.optJSONObject("data");
			// A missing or non-integer code throws JSONException, which the caller turns into -1.
			// A missing or non-object data field becomes an empty object.
			return new ConfitResult(body.getInt("code"), data != null ? data : new JSONObject());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
