/*
 * Data and state of the Confit stand-in server (see ConfitStubServer): accounts, tokens, each
 * user's bookmark / schedule / exhibitor lists with their change counters, comments,
 * questionnaire answers, notifications, the codes the event knows (the content SQL with the
 * update folder applied) and the update folder itself.
 */
package confitstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state that all requests share. load reads notifications.json first. It then takes the
 * session, subject and exhibitor codes from the INSERT rows of the content SQL (parsed by
 * SqlInserts), adds the update folder's XML records and applies its delete files. Last it reads
 * accounts.json, whose seeded comments go through addComment. Each account keeps a set of subject
 * codes (exhibitor codes for Kind.EXHIBITOR), a set of session codes and a change counter for each
 * Kind. update applies one add or remove only when lastSync is not below that counter, and it
 * raises the counter only when the set changed, so a repeated add still answers "1" with the same
 * updatedAt. The account, token, list, comment and answer methods used after loading are
 * synchronized on this object. updateStatus and updateZip read the update folder's files and throw
 * IOException when it has none.
 */
final class ConfitStubData {

	static final String CONFIT_HOST = "guide.vendor.example";
	static final String CONFIT_URL = "https://" + CONFIT_HOST + "/guide/";
	/** The one event this stand-in serves (R.string.confit_event_code). */
	static final String EVENT_CODE = "jsap2014s";

	/** Lists kept per user; each has its own change counter. */
	enum Kind {
		BOOKMARK, ENTRY, EXHIBITOR
	}

	static final class Account {
		String id;
		String email;
		String password;
		String name;
		String picture;
		String provider;
		boolean share = true;
		final Map<Kind, Set<String>> subjects = new HashMap<>();
		final Map<Kind, Set<String>> sessions = new HashMap<>();
		final Map<Kind, Integer> counters = new HashMap<>();

		Account() {
			for (Kind kind : Kind.values()) {
				subjects.put(kind, new LinkedHashSet<>());
				sessions.put(kind, new LinkedHashSet<>());
				counters.put(kind, 0);
			}
		}
	}

	static final class Comment {
		int id;
		Account user;
		String subjectCode;
		String message;
		String createdAt;
	}

	/** Subject code -> its session code, and the subjects that are breaks (class 9). */
	final Map<String, String> subjectSession = new LinkedHashMap<>();
	final Set<String> breaks = new LinkedHashSet<>();
	final Set<String> sessions = new LinkedHashSet<>();
	final Set<String> exhibitors = new LinkedHashSet<>();

	final List<Account> accounts = new ArrayList<>();
	final Map<String, Account> tokens = new HashMap<>();
	final List<Comment> comments = new ArrayList<>();
	private int _lastCommentId;
	/** Session questionnaire answers, each its fields as posted. */
	final List<Map<String, String>> answers = new ArrayList<>();

	final JSONArray organizerNews;
	final JSONArray exhibitorNews;

	final File updateDir;

	private ConfitStubData(File dataDir, JSONArray organizerNews, JSONArray exhibitorNews) {
		this.updateDir = new File(dataDir, "update");
		this.organizerNews = organizerNews;
		this.exhibitorNews = exhibitorNews;
	}

	static ConfitStubData load(File dataDir, File contentSql) throws IOException {
		try {
			JSONObject news = new JSONObject(read(new File(dataDir, "notifications.json")));
			ConfitStubData data = new ConfitStubData(dataDir, news.getJSONArray("organizer"),
					news.getJSONArray("exhibitor"));
			data.loadCodes(contentSql);
			data.loadAccounts(new JSONArray(read(new File(dataDir, "accounts.json"))));
			return data;
		} catch (JSONException e) {
			throw new IOException("stand-in data in " + dataDir + ": " + e, e);
		}
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	// ---- event codes -----------------------------------------------------------------------

	/** Codes of the content SQL, then the update folder's records and deletions applied. */
	private void loadCodes(File contentSql) throws IOException {
		Map<String, String> sessionByPk = new HashMap<>();
		List<Map<String, String>> subjectRows = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, String>>> table : SqlInserts.parse(read(contentSql)).entrySet()) {
			for (Map<String, String> row : table.getValue()) {
				switch (table.getKey()) {
				case "ZSESSIONS":
					sessions.add(row.get("ZCODE"));
					sessionByPk.put(row.get("Z_PK"), row.get("ZCODE"));
					break;
				case "ZSUBJECTS":
					subjectRows.add(row);
					break;
				case "ZEXHIBITORS":
					exhibitors.add(row.get("ZCODE"));
					break;
				default:
					break;
				}
			}
		}
		for (Map<String, String> row : subjectRows) {
			addSubject(row.get("ZCODE"), sessionByPk.get(row.get("ZSESSION")), row.get("ZCLASSIFICATION"));
		}

		for (String record : records(updateFile("update_sessions.xml"), "session")) {
			sessions.add(tag(record, "code"));
		}
		for (String record : records(updateFile("update_subjects.xml"), "subject")) {
			String code = tag(record, "code");
			String session = tag(record, "session_code");
			addSubject(code, session != null ? session : subjectSession.get(code), tag(record, "class"));
		}
		for (String record : records(updateFile("update_exhibitors.xml"), "exhibitor")) {
			exhibitors.add(tag(record, "code"));
		}
		for (String code : codes(updateFile("delete_sessions.xml"))) {
			sessions.remove(code);
			subjectSession.values().removeIf(code::equals);
		}
		for (String code : codes(updateFile("delete_subjects.xml"))) {
			subjectSession.remove(code);
		}
		for (String code : codes(updateFile("delete_exhibitors.xml"))) {
			exhibitors.remove(code);
		}
		breaks.retainAll(subjectSession.keySet());
	}

	private void addSubject(String code, String sessionCode, String classification) {
		subjectSession.put(code, sessionCode);
		if ("9".equals(classification)) {
			breaks.add(code);
		} else if (classification != null) {
			breaks.remove(code);
		}
	}

	private String updateFile(String name) throws IOException {
		File file = new File(updateDir, name);
		return file.isFile() ? read(file) : "";
	}

	private static List<String> records(String xml, String element) {
		List<String> list = new ArrayList<>();
		Matcher m = Pattern.compile("<" + element + ">(.*?)</" + element + ">", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			list.add(m.group(1));
		}
		return list;
	}

	private static String tag(String record, String name) {
		Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">", Pattern.DOTALL).matcher(record);
		return m.find() ? m.group(1) : null;
	}

	private static List<String> codes(String xml) {
		return records(xml, "code").stream().map(String::trim).collect(java.util.stream.Collectors.toList());
	}

	List<String> subjectsOfSession(String sessionCode, boolean withBreaks) {
		List<String> list = new ArrayList<>();
		for (Map.Entry<String, String> e : subjectSession.entrySet()) {
			if (sessionCode.equals(e.getValue()) && (withBreaks || !breaks.contains(e.getKey()))) {
				list.add(e.getKey());
			}
		}
		return list;
	}

	// ---- accounts --------------------------------------------------------------------------

	private void loadAccounts(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Account a = new Account();
			a.id = o.getString("id");
			a.email = o.getString("email");
			a.password = o.getString("password");
			a.name = o.getString("name");
			a.picture = o.getString("picture");
			a.provider = o.getString("provider");
			a.share = o.optBoolean("share", true);
			seed(a, Kind.BOOKMARK, o.optJSONObject("bookmarks"));
			seed(a, Kind.ENTRY, o.optJSONObject("entries"));
			seed(a, Kind.EXHIBITOR, o.optJSONObject("exhibitorBookmarks"));
			accounts.add(a);
			JSONArray seeded = o.optJSONArray("comments");
			for (int j = 0; seeded != null && j < seeded.length(); j++) {
				addComment(a, seeded.getJSONObject(j).getString("subjectCode"),
						seeded.getJSONObject(j).getString("message"));
			}
		}
	}

	private static void seed(Account a, Kind kind, JSONObject lists) throws JSONException {
		if (lists == null) {
			return;
		}
		for (String field : new String[] { "subjects", "sessions", "exhibitors" }) {
			JSONArray codes = lists.optJSONArray(field);
			for (int i = 0; codes != null && i < codes.length(); i++) {
				(field.equals("sessions") ? a.sessions : a.subjects).get(kind).add(codes.getString(i));
			}
		}
		// Seeded lists count as one change, so a device that never pulled them is told "2".
		a.counters.put(kind, 1);
	}

	synchronized Account findAccount(String email, String provider) {
		for (Account a : accounts) {
			if (a.email.equalsIgnoreCase(email) && (provider == null || a.provider.equals(provider))) {
				return a;
			}
		}
		return null;
	}

	synchronized Account findAccountById(String id) {
		for (Account a : accounts) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	synchronized Account createAccount(String email, String password, String name, String provider) {
		Account a = new Account();
		a.id = String.valueOf(accounts.size() + 1);
		a.email = email;
		a.password = password;
		a.name = name;
		a.provider = provider;
		// The new account's picture colour comes from its email.
		a.picture = String.format("#%06x", email.hashCode() & 0xffffff);
		accounts.add(a);
		return a;
	}

	synchronized String issueToken(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a);
		return token;
	}

	synchronized Account user(String token) {
		return token == null ? null : tokens.get(token);
	}

	// ---- lists -----------------------------------------------------------------------------

	/**
	 * Applies one change: state "2" (nothing applied) when lastSync is older than the user's last
	 * change of that list, "0" for a state other than "1" (add) or "0" (remove), else "1".
	 */
	synchronized JSONObject update(Account a, Kind kind, boolean sessionList, List<String> codes, String state,
			int lastSync) throws JSONException {
		int counter = a.counters.get(kind);
		String result;
		if (lastSync < counter) {
			result = "2";
		} else if (!"1".equals(state) && !"0".equals(state)) {
			result = "0";
		} else {
			Set<String> list = (sessionList ? a.sessions : a.subjects).get(kind);
			boolean changed = "1".equals(state) ? list.addAll(codes) : list.removeAll(codes);
			if (changed) {
				counter++;
				a.counters.put(kind, counter);
			}
			result = "1";
		}
		return new JSONObject().put("state", result).put("updatedAt", String.valueOf(counter));
	}

	synchronized JSONObject lists(Account a, Kind kind) throws JSONException {
		JSONObject data = new JSONObject();
		if (kind == Kind.EXHIBITOR) {
			data.put("exhibitors", codeArray(a.subjects.get(kind)));
		} else {
			data.put("subjects", codeArray(a.subjects.get(kind)));
			data.put("sessions", codeArray(a.sessions.get(kind)));
		}
		return data.put("updatedAt", String.valueOf(a.counters.get(kind)));
	}

	private static JSONArray codeArray(Set<String> codes) throws JSONException {
		JSONArray array = new JSONArray();
		for (String code : codes) {
			array.put(new JSONObject().put("code", code));
		}
		return array;
	}

	/** Users whose list holds the code, in account order. */
	synchronized List<Account> usersWith(Kind kind, String code) {
		List<Account> users = new ArrayList<>();
		for (Account a : accounts) {
			if (a.subjects.get(kind).contains(code)) {
				users.add(a);
			}
		}
		return users;
	}

	// ---- comments --------------------------------------------------------------------------

	synchronized Comment addComment(Account a, String subjectCode, String message) {
		Comment c = new Comment();
		c.id = ++_lastCommentId;
		c.user = a;
		c.subjectCode = subjectCode;
		c.message = message;
		c.createdAt = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
		comments.add(c);
		return c;
	}

	synchronized List<Comment> commentsOf(String subjectCode) {
		List<Comment> list = new ArrayList<>();
		for (Comment c : comments) {
			if (c.subjectCode.equals(subjectCode)) {
				list.add(c);
			}
		}
		return list;
	}

	/** @return true when the comment existed and was the user's own. */
	synchronized boolean deleteComment(Account a, int id) {
		return comments.removeIf(c -> c.id == id && c.user == a);
	}

	// ---- questionnaire ---------------------------------------------------------------------

	/** @return the answer's number. */
	synchronized int addAnswer(Map<String, String> fields) {
		answers.add(new LinkedHashMap<>(fields));
		return answers.size();
	}

	// ---- update folder ---------------------------------------------------------------------

	/** {type, updatedAt}: "update" for XML files, "sqlite" for a content DB file; stamp of the newest file. */
	JSONObject updateStatus() throws JSONException, IOException {
		File[] files = updateFiles();
		long newest = 0;
		boolean xml = false;
		for (File f : files) {
			newest = Math.max(newest, f.lastModified());
			xml |= f.getName().endsWith(".xml");
		}
		return new JSONObject().put("type", xml ? "update" : "sqlite")
				.put("updatedAt", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(newest)));
	}

	/** The update folder's files as one flat zip. */
	byte[] updateZip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : updateFiles()) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private File[] updateFiles() throws IOException {
		File[] files = updateDir.listFiles(File::isFile);
		if (files == null || files.length == 0) {
			throw new IOException("no update files in " + updateDir);
		}
		Arrays.sort(files);
		return files;
	}

	/** Reads the rows of "INSERT INTO table (columns) VALUES (...), (...);" statements of an SQL script. */
	static final class SqlInserts {
		private final String _sql;
		private int _pos;

		private SqlInserts(String sql) {
			_sql = sql;
		}

		/** @return table name (upper case) -> rows, each column name -> value as text (NULL -> null). */
		static Map<String, List<Map<String, String>>> parse(String sql) {
			SqlInserts p = new SqlInserts(sql);
			Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
			List<String> tokens = new ArrayList<>();
			for (String t = p.next(); t != null; t = p.next()) {
				tokens.add(t);
			}
			for (int i = 0; i + 2 < tokens.size(); i++) {
				if (!tokens.get(i).equalsIgnoreCase("INSERT") || !tokens.get(i + 1).equalsIgnoreCase("INTO")) {
					continue;
				}
				String table = tokens.get(i + 2).toUpperCase();
				int j = i + 3;
				List<String> columns = new ArrayList<>();
				for (j++; !tokens.get(j).equals(")"); j++) {
					if (!tokens.get(j).equals(",")) {
						columns.add(tokens.get(j).toUpperCase());
					}
				}
				j += 2; // ")" "VALUES"
				List<Map<String, String>> rows = tables.computeIfAbsent(table, k -> new ArrayList<>());
				while (j < tokens.size() && tokens.get(j).equals("(")) {
					Map<String, String> row = new HashMap<>();
					int column = 0;
					for (j++; !tokens.get(j).equals(")"); j++) {
						if (!tokens.get(j).equals(",")) {
							String v = tokens.get(j);
							row.put(columns.get(column++), v.startsWith("'") ? v.substring(1)
									: v.equalsIgnoreCase("NULL") ? null : v);
						}
					}
					rows.add(row);
					j++;
					if (j < tokens.size() && tokens.get(j).equals(",")) {
						j++;
					}
				}
				i = j;
			}
			return tables;
		}

		/** Next token: a word or number, "(" ")" "," ";", or a string as "'" + its text. */
		private String next() {
			while (_pos < _sql.length()) {
				char c = _sql.charAt(_pos);
				if (Character.isWhitespace(c)) {
					_pos++;
				} else if (_sql.startsWith("--", _pos)) {
					int end = _sql.indexOf('\n', _pos);
					_pos = end < 0 ? _sql.length() : end;
				} else if (c == '\'') {
					StringBuilder sb = new StringBuilder("'");
					for (_pos++; _pos < _sql.length(); _pos++) {
						char d = _sql.charAt(_pos);
						if (d == '\'' && _pos + 1 < _sql.length() && _sql.charAt(_pos + 1) == '\'') {
							sb.append('\'');
							_pos++;
						} else if (d == '\'') {
							_pos++;
							break;
						} else {
							sb.append(d);
						}
					}
					return sb.toString();
				} else if ("(),;".indexOf(c) >= 0) {
					_pos++;
					return String.valueOf(c);
				} else {
					int start = _pos;
					while (_pos < _sql.length() && !Character.isWhitespace(_sql.charAt(_pos))
							&& "(),;'".indexOf(_sql.charAt(_pos)) < 0) {
						_pos++;
					}
					return _sql.substring(start, _pos);
				}
			}
			return null;
		}
	}
}
