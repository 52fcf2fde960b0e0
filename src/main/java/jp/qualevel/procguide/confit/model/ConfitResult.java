/*
 * Pairs a response code with its JSON data; the constants name the HTTP statuses 200, 400 and 401
 * for comparing with getResponseCode.
 */
package jp.qualevel.procguide.confit.model;

import org.json.JSONObject;

public class ConfitResult {

	public static final int RESPONSE_OK = 200;
	public static final int RESPONSE_PARAMETER_ERROR = 400;
	public static final int RESPONSE_INVALID_TOKEN = 401;

	private int _responseCode;
	private JSONObject _data;

	public ConfitResult(int responseCode, JSONObject data) {
		_responseCode = responseCode;
		_data = data;
	}

	public int getResponseCode() {
		return _responseCode;
	}

	public JSONObject getData() {
		return _data;
	}
}
