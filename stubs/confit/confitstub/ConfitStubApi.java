/*
 * The Confit API part of the stand-in server (see ConfitStubServer):
 * https://guide.vendor.example/guide/api/ex/<action>. Every answer is HTTP 200 with the body
 * {"code": 200 | 400 | 401 | 404, "data": {...}}: 401 for a missing or unknown token on an action
 * that needs one, 400 for a missing field, another event, an unknown session / subject / exhibitor
 * code or a failed login, 404 for an unknown action.
 */
package confitstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import confitstub.ConfitStubData.Account;
import confitstub.ConfitStubData.Kind;

/**
 * Turns each action call into a JSON answer. handle runs the action through run, which checks the
 * token, event and fields with the small checker methods and then reads or changes the shared
 * ConfitStubData. A Failure thrown along the way becomes the inner code with a message, while the
 * HTTP status stays 200, and a JSONException becomes an IOException. Actions that need a token
 * call user before event, so a bad token gives 401 even when the event is also wrong. List changes
 * go through update, which parses lastSync and leaves the counter check to ConfitStubData.update.
 * Notification pages and counts drop entries marked deleted and sort the rest newest first, five
 * to a page.
 */
final class ConfitStubApi {

	/** Notifications per page. */
	private static final int PAGE_SIZE = 5;

	private final ConfitStubData _data;

	ConfitStubApi(ConfitStubData data) {
		_data = data;
	}

	/** An answer other than 200; thrown out of an action. */
	private static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	void handle(ConfitStubServer.Request request, String action) throws IOException {
		int code = 200;
		JSONObject data;
		try {
			data = run(request, action);
		} catch (Failure f) {
			code = f.code;
			data = message(f.getMessage());
		} catch (JSONException e) {
			throw new IOException(e);
		}
		JSONObject body;
		try {
			body = new JSONObject().put("code", code).put("data", data);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		request.send(200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject run(ConfitStubServer.Request r, String action) throws Failure, JSONException, IOException {
		switch (action) {
		case "login": {
			event(r);
			Account a = _data.findAccount(field(r, "email"), "confit");
			if (a == null || !a.password.equals(field(r, "password"))) {
				throw new Failure(400, "wrong email or password");
			}
			return new JSONObject().put("token", _data.issueToken(a));
		}
		case "forgotpw":
			event(r);
			field(r, "strLocale");
			if (_data.findAccount(field(r, "email"), null) == null) {
				throw new Failure(400, "unknown email");
			}
			return new JSONObject().put("state", "sended");
		case "user_data": {
			Account a = user(r);
			event(r);
			return new JSONObject().put("name", a.name).put("image",
					ConfitStubData.CONFIT_URL + "img/user/" + a.id + ".png");
		}
		case "update_subject_bookmark":
			return update(r, Kind.BOOKMARK, false, Collections.singletonList(subject(r, "subjectCode")));
		case "update_subject_entry":
			return update(r, Kind.ENTRY, false, Collections.singletonList(subject(r, "subjectCode")));
		case "update_exhibitor_bookmark":
			return update(r, Kind.EXHIBITOR, false, Collections.singletonList(exhibitor(r)));
		case "update_session_bookmark":
			return update(r, Kind.BOOKMARK, true, Collections.singletonList(session(r)));
		case "update_session_entry":
			return update(r, Kind.ENTRY, true, Collections.singletonList(session(r)));
		case "update_all_subject_bookmark":
			return update(r, Kind.BOOKMARK, false, _data.subjectsOfSession(session(r), true));
		case "update_all_subject_entry":
			// Breaks are never scheduled, as on the app's session page.
			return update(r, Kind.ENTRY, false, _data.subjectsOfSession(session(r), false));
		case "bk_list":
			return lists(r, Kind.BOOKMARK);
		case "entry_list":
			return lists(r, Kind.ENTRY);
		case "exhibitor_bookmarks":
			return lists(r, Kind.EXHIBITOR);
		case "subject_bookmark_count":
			event(r);
			return count(_data.usersWith(Kind.BOOKMARK, subject(r, "subjectCode")).size());
		case "subject_entry_count":
			event(r);
			return count(_data.usersWith(Kind.ENTRY, subject(r, "subjectCode")).size());
		case "subject_comment_count":
			event(r);
			return count(_data.commentsOf(subject(r, "subjectCode")).size());
		case "exhibitor_bookmark_count":
			event(r);
			return count(_data.usersWith(Kind.EXHIBITOR, exhibitor(r)).size());
		case "post_subject_comment": {
			Account a = user(r);
			event(r);
			String subjectCode = subject(r, "subjectCode");
			String message = field(r, "message");
			if (!a.share) {
				// The user keeps the name private (privacy page), so nothing is posted.
				return new JSONObject().put("state", 9);
			}
			_data.addComment(a, subjectCode, message);
			return new JSONObject().put("state", 1);
		}
		case "delete_subject_comment": {
			Account a = user(r);
			event(r);
			int id;
			try {
				id = Integer.parseInt(field(r, "commentID"));
			} catch (NumberFormatException e) {
				throw new Failure(400, "commentID");
			}
			return new JSONObject().put("state", _data.deleteComment(a, id) ? "1" : "0");
		}
		case "notifications":
			event(r);
			return page(_data.organizerNews, r);
		case "n_counts":
			event(r);
			return counts(_data.organizerNews);
		case "exhibitor_notifications":
			event(r);
			return page(_data.exhibitorNews, r);
		case "count_exhibitor_notification":
			event(r);
			return counts(_data.exhibitorNews);
		case "update_status":
			event(r);
			return _data.updateStatus();
		default:
			throw new Failure(404, "unknown action " + action);
		}
	}

	private JSONObject update(ConfitStubServer.Request r, Kind kind, boolean sessionList, List<String> codes)
			throws Failure, JSONException {
		Account a = user(r);
		event(r);
		int lastSync;
		try {
			lastSync = Integer.parseInt(field(r, "lastSync"));
		} catch (NumberFormatException e) {
			throw new Failure(400, "lastSync");
		}
		return _data.update(a, kind, sessionList, codes, field(r, "state"), lastSync);
	}

	private JSONObject lists(ConfitStubServer.Request r, Kind kind) throws Failure, JSONException {
		Account a = user(r);
		event(r);
		return _data.lists(a, kind);
	}

	/** One page (dispPage from 1) of the live notifications, newest first; endFlg "0" on the last page. */
	private JSONObject page(JSONArray all, ConfitStubServer.Request r) throws Failure, JSONException {
		int page;
		try {
			page = Integer.parseInt(field(r, "dispPage"));
		} catch (NumberFormatException e) {
			throw new Failure(400, "dispPage");
		}
		JSONArray live = live(all);
		JSONArray items = new JSONArray();
		int from = Math.max(page - 1, 0) * PAGE_SIZE;
		for (int i = from; i < Math.min(from + PAGE_SIZE, live.length()); i++) {
			JSONObject entry = new JSONObject(live.getJSONObject(i).toString());
			entry.remove("deleted");
			items.put(entry);
		}
		return new JSONObject().put("notifications", items)
				.put("endFlg", from + PAGE_SIZE < live.length() ? "1" : "0");
	}

	/** count = live notifications; delCodes = the deleted ones, so read marks of those can be discounted. */
	private JSONObject counts(JSONArray all) throws JSONException {
		JSONArray delCodes = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optBoolean("deleted")) {
				delCodes.put(new JSONObject().put("code", all.getJSONObject(i).getString("code")));
			}
		}
		return new JSONObject().put("count", live(all).length()).put("delCodes", delCodes);
	}

	private static JSONArray live(JSONArray all) throws JSONException {
		List<JSONObject> list = new java.util.ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			if (!all.getJSONObject(i).optBoolean("deleted")) {
				list.add(all.getJSONObject(i));
			}
		}
		// createdAt is "yyyy/MM/dd HH:mm", so text order is time order.
		list.sort((a, b) -> b.optString("createdAt").compareTo(a.optString("createdAt")));
		return new JSONArray(list);
	}

	private static JSONObject count(int n) throws JSONException {
		return new JSONObject().put("count", n);
	}

	private static JSONObject message(String text) {
		try {
			return new JSONObject().put("message", text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static String field(ConfitStubServer.Request r, String name) throws Failure {
		String value = r.param(name);
		if (value == null || value.isEmpty()) {
			throw new Failure(400, "missing " + name);
		}
		return value;
	}

	/** The event is given as eventCode or as conference. */
	private static void event(ConfitStubServer.Request r) throws Failure {
		String event = r.param("eventCode") != null ? r.param("eventCode") : r.param("conference");
		if (!ConfitStubData.EVENT_CODE.equals(event)) {
			throw new Failure(400, "unknown event " + event);
		}
	}

	private Account user(ConfitStubServer.Request r) throws Failure {
		Account a = _data.user(r.param("token"));
		if (a == null) {
			throw new Failure(401, "invalid token");
		}
		return a;
	}

	private String subject(ConfitStubServer.Request r, String name) throws Failure {
		String code = field(r, name);
		if (!_data.subjectSession.containsKey(code)) {
			throw new Failure(400, "unknown subject " + code);
		}
		return code;
	}

	private String session(ConfitStubServer.Request r) throws Failure {
		String code = field(r, "sessionCode");
		if (!_data.sessions.contains(code)) {
			throw new Failure(400, "unknown session " + code);
		}
		return code;
	}

	private String exhibitor(ConfitStubServer.Request r) throws Failure {
		String code = field(r, "exhibitorCode");
		if (!_data.exhibitors.contains(code)) {
			throw new Failure(400, "unknown exhibitor " + code);
		}
		return code;
	}
}
