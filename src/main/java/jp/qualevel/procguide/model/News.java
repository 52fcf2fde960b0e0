/*
 * Turns one JSON notice into a News object: organiser notices go through valueOf and exhibitor
 * notices through exhibitorValueOf. Both share create and differ only in the key the sender name
 * is read from. Objects without a code or message are rejected with null, and getPlainMessage
 * returns the message with HTML tags removed by StringUtils.
 */
package jp.qualevel.procguide.model;

import java.io.Serializable;

import jp.qualevel.procguide.util.StringUtils;

import org.json.JSONObject;

public class News implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _id;
	private String _name;
	private String _createDate;
	private String _message;
	private String _imageUrl;
	/**
	 * create never sets this, so a parsed notice starts at 0.
	 */
	private int _alreadyRead;

	/**
	 * 主催者のお知らせ1件 ({"code", "message", "createdAt", "name", "imageUrl"})
	 * @return 読めない場合はnull
	 */
	public static News valueOf(JSONObject json) {
		return create(json, "name");
	}

	/**
	 * 出展者のお知らせ1件 ({"code", "message", "createdAt", "exhibitorName", "imageUrl"})
	 * @return 読めない場合はnull
	 */
	public static News exhibitorValueOf(JSONObject json) {
		return create(json, "exhibitorName");
	}

	private static News create(JSONObject json, String nameKey) {
		// isNull is true both for a missing key and for a JSON null, so either one rejects the
		// object.
		if (json == null || json.isNull("code") || json.isNull("message")) {
			return null;
		}
		News news = new News();
		news.setId(json.optString("code"));
		news.setMessage(json.optString("message"));
		// optString would turn a JSON null into the text "null", so the nullable fields are
		// checked with isNull first and stored as a Java null instead.
		news.setName(json.isNull(nameKey) ? null : json.optString(nameKey));
		news.setCreateDate(json.isNull("createdAt") ? null : json.optString("createdAt"));
		// The fallback makes a missing imageUrl become ""; e.g. {"code":"1","message":"m"} gives a
		// null name, a null createDate and imageUrl "".
		news.setImageUrl(json.optString("imageUrl", ""));
		return news;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(String createDate) {
		_createDate = createDate;
	}

	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message;
	}

	public String getPlainMessage() {
		return StringUtils.stripHtmlTag(_message);
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		_imageUrl = imageUrl;
	}

	public int getAlreadyRead() {
		return _alreadyRead;
	}

	public void setAlreadyRead(int alreadyRead) {
		_alreadyRead = alreadyRead;
	}
}
