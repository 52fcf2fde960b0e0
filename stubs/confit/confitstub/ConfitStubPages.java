/*
 * The web pages and files of the stand-in server (see ConfitStubServer): the Facebook sign-in
 * stand-in and the sign-up page (both end by sending the app to confit://login?token=...), the
 * social lists, the privacy page, pictures, the update status and zip, the General-information
 * PDFs, the session questionnaire (msg.eventreg.example; each answer is kept), and plain files
 * kept under stubs/confit/data/www/<host>/.
 */
package confitstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;

import confitstub.ConfitStubData.Account;
import confitstub.ConfitStubData.Comment;
import confitstub.ConfitStubData.Kind;

final class ConfitStubPages {

	private static final Pattern PDF = Pattern.compile("/event/(jp|en)/General-information_(\\d{2})\\.pdf");
	private static final Pattern PRIVACY = Pattern.compile("/guide/mobile/([^/]+)/privacy");

	private final ConfitStubData _data;
	private final File _www;

	ConfitStubPages(ConfitStubData data) {
		_data = data;
		_www = new File(data.updateDir.getParentFile(), "www");
	}

	/** @return false when nothing here answers the request. */
	boolean handle(ConfitStubServer.Request r) throws IOException, JSONException {
		String path = r.decodedPath();
		Matcher m;
		switch (r.host) {
		case ConfitStubData.CONFIT_HOST:
			if (path.equals("/guide/login/facebook")) {
				facebook(r);
			} else if (path.equals("/guide/signup")) {
				signup(r);
			} else if (path.startsWith("/guide/social/")) {
				social(r, path.substring("/guide/social/".length()));
			} else if (path.startsWith("/guide/img/user/") && path.endsWith(".png")) {
				Account a = _data.findAccountById(path.substring("/guide/img/user/".length(), path.length() - 4));
				if (a == null) {
					return false;
				}
				r.send(200, "image/png", png(Integer.parseInt(a.picture.substring(1), 16)));
			} else if (path.startsWith("/guide/img/") && path.endsWith(".png")) {
				r.send(200, "image/png", png(path.hashCode() & 0xffffff));
			} else if (path.equals("/guide/event-img/updateZipfile/" + ConfitStubData.EVENT_CODE)) {
				r.send(200, "application/zip", _data.updateZip());
			} else {
				return staticFile(r, path);
			}
			return true;
		case "service.example":
			m = PRIVACY.matcher(path);
			if (!m.matches()) {
				return staticFile(r, path);
			}
			privacy(r, m.group(1));
			return true;
		case "linkchecker.vendor.example":
			if (!path.equals("/proc/app/updatejson/" + ConfitStubData.EVENT_CODE)) {
				return staticFile(r, path);
			}
			r.send(200, "application/json; charset=UTF-8",
					_data.updateStatus().toString().getBytes(StandardCharsets.UTF_8));
			return true;
		case "download.vendor.example":
			if (!path.equals("/proc/download/updatezip/" + ConfitStubData.EVENT_CODE + ".zip")) {
				return staticFile(r, path);
			}
			r.send(200, "application/zip", _data.updateZip());
			return true;
		case "files.example":
			m = PDF.matcher(path);
			if (!m.matches()) {
				return staticFile(r, path);
			}
			r.send(200, "application/pdf", pdf("General information " + m.group(2) + " (" + m.group(1) + ")"));
			return true;
		case "msg.eventreg.example":
			if (!r.method.equals("POST") || !path.equals("/procguide/questionnaire.php")) {
				return staticFile(r, path);
			}
			questionnaire(r);
			return true;
		default:
			return staticFile(r, path);
		}
	}

	// ---- sign-in and sign-up ---------------------------------------------------------------

	/** Stand-in for the Facebook sign-in: the account must be one of the data's facebook accounts. */
	private void facebook(ConfitStubServer.Request r) throws IOException {
		String error = "";
		if (r.method.equals("POST")) {
			Account a = _data.findAccount(value(r, "email"), "facebook");
			if (a != null && a.password.equals(value(r, "password"))) {
				signedIn(r, a);
				return;
			}
			error = "<p>Wrong email or password.</p>";
		}
		r.sendHtml(200, page("Facebook sign-in (stand-in)", error
				+ "<form method=\"post\" action=\"/guide/login/facebook\">" + hidden("eventCode", value(r, "eventCode"))
				+ input("Facebook email", "email", "email", value(r, "email"))
				+ input("Password", "password", "password", "")
				+ "<p><input type=\"submit\" value=\"Sign in\"></p></form>"));
	}

	/** Creates a Confit account; the email must not be taken. */
	private void signup(ConfitStubServer.Request r) throws IOException {
		String error = "";
		if (r.method.equals("POST")) {
			String name = value(r, "name").trim();
			String email = value(r, "email").trim();
			String password = value(r, "password");
			if (name.isEmpty() || !email.contains("@") || password.length() < 4) {
				error = "Enter a name, an email address and a password of 4 characters or more.";
			} else if (_data.findAccount(email, null) != null) {
				error = "This email address is already registered.";
			} else {
				signedIn(r, _data.createAccount(email, password, name, "confit"));
				return;
			}
		}
		r.sendHtml(200, page("Create account", "<p>" + escape(error) + "</p>"
				+ "<form method=\"post\" action=\"/guide/signup\">" + hidden("eventCode", value(r, "eventCode"))
				+ input("Name", "text", "name", value(r, "name"))
				+ input("Email", "email", "email", value(r, "email"))
				+ input("Password", "password", "password", "")
				+ "<p><input type=\"submit\" value=\"Create account\"></p></form>"));
	}

	private void signedIn(ConfitStubServer.Request r, Account a) throws IOException {
		String url = "confit://login?token=" + _data.issueToken(a);
		r.redirect(url, page("Signed in", "<p><a href=\"" + url + "\">Continue</a></p>"));
	}

	// ---- social lists ----------------------------------------------------------------------

	private void social(ConfitStubServer.Request r, String type) throws IOException {
		if (!ConfitStubData.EVENT_CODE.equals(r.param("eventCode"))) {
			notFound(r, "event", r.param("eventCode"));
			return;
		}
		Account me = _data.user(r.param("token"));
		String code;
		StringBuilder list = new StringBuilder("<ul>");
		String title;
		if (type.equals("exhibitor_bookmarks")) {
			code = r.param("exhibitorCode");
			if (!_data.exhibitors.contains(code)) {
				notFound(r, "exhibitor", code);
				return;
			}
			title = "Bookmarked by";
			names(list, _data.usersWith(Kind.EXHIBITOR, code));
		} else {
			code = r.param("subjectCode");
			if (!_data.subjectSession.containsKey(code)) {
				notFound(r, "subject", code);
				return;
			}
			if (type.equals("entries")) {
				title = "Scheduled by";
				names(list, _data.usersWith(Kind.ENTRY, code));
			} else if (type.equals("bookmarks")) {
				title = "Good from";
				names(list, _data.usersWith(Kind.BOOKMARK, code));
			} else if (type.equals("comment")) {
				title = "Comments";
				for (Comment c : _data.commentsOf(code)) {
					if (c.user == me) {
						list.append("<li><b>").append(escape(c.user.name)).append("</b> ").append(escape(c.message))
								.append(" <small>").append(c.createdAt).append("</small> <a href=\"confit://delete_comment?commentID=")
								.append(c.id).append("\">Delete</a></li>");
					} else if (c.user.share) {
						list.append("<li><b>").append(escape(c.user.name)).append("</b> ").append(escape(c.message))
								.append(" <small>").append(c.createdAt).append("</small></li>");
					}
				}
			} else {
				notFound(r, "list", type);
				return;
			}
		}
		list.append("</ul>");
		r.sendHtml(200, page(title, list.toString().equals("<ul></ul>") ? "<p>None yet.</p>" : list.toString()));
	}

	/** Users who keep their name private are left out of the lists (they still count). */
	private static void names(StringBuilder list, List<Account> users) {
		for (Account a : users) {
			if (a.share) {
				list.append("<li>").append(escape(a.name)).append("</li>");
			}
		}
	}

	private static void notFound(ConfitStubServer.Request r, String what, String code) throws IOException {
		r.sendHtml(400, page("Not found", "<p>Unknown " + what + ": " + escape(String.valueOf(code)) + "</p>"));
	}

	// ---- privacy ---------------------------------------------------------------------------

	/** Whether the user's name is shown in the social lists; posted with eventCode and token. */
	private void privacy(ConfitStubServer.Request r, String eventCode) throws IOException {
		Account a = _data.user(r.param("token"));
		if (a == null || !eventCode.equals(ConfitStubData.EVENT_CODE)) {
			r.sendHtml(401, page("Privacy settings", "<p>Please log in again.</p>"));
			return;
		}
		String saved = "";
		if (r.param("save") != null) {
			synchronized (_data) {
				a.share = r.param("share") != null;
			}
			saved = "<p>Saved.</p>";
		}
		r.sendHtml(200, page("Privacy settings", saved
				+ "<form method=\"post\" action=\"/guide/mobile/" + escape(eventCode) + "/privacy\">"
				+ hidden("eventCode", eventCode) + hidden("token", r.param("token")) + hidden("save", "1")
				+ "<p><label><input type=\"checkbox\" name=\"share\" value=\"1\"" + (a.share ? " checked" : "")
				+ "> Show my name to other users (bookmarks, schedules, comments)</label></p>"
				+ "<p><input type=\"submit\" value=\"Save\"></p></form>"));
	}

	// ---- questionnaire ---------------------------------------------------------------------

	/** Keeps the session page's questionnaire answer: its fields as posted. */
	private void questionnaire(ConfitStubServer.Request r) throws IOException {
		StringBuilder list = new StringBuilder("<ul>");
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			list.append("<li>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</li>");
		}
		r.sendHtml(200, page("Thank you", "<p>Answer " + _data.addAnswer(r.params) + " kept:</p>" + list + "</ul>"));
	}

	// ---- files -----------------------------------------------------------------------------

	private boolean staticFile(ConfitStubServer.Request r, String path) throws IOException {
		File root = new File(_www, r.host);
		File file = new File(root, path);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
			return false;
		}
		String name = file.getName();
		String type = name.endsWith(".html") ? "text/html; charset=UTF-8"
				: name.endsWith(".css") ? "text/css" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
		r.send(200, type, Files.readAllBytes(file.toPath()));
		return true;
	}

	/** A one-page PDF showing the title. */
	static byte[] pdf(String title) throws IOException {
		String text = title.replaceAll("[()\\\\]", "");
		String stream = "BT /F1 24 Tf 72 770 Td (" + text + ") Tj ET\n";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** A 32x32 PNG of one colour (0xRRGGBB). */
	static byte[] png(int rgb) throws IOException {
		int size = 32;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] header = { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 };
		chunk(png, "IHDR", header);
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(int32(data.length));
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	// ---- html ------------------------------------------------------------------------------

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>"
				+ "<body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
	}

	private static String input(String label, String type, String name, String value) {
		return "<p><label>" + escape(label) + "<br><input type=\"" + type + "\" name=\"" + name + "\" value=\""
				+ escape(value) + "\"></label></p>";
	}

	private static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\">";
	}

	private static String value(ConfitStubServer.Request r, String name) {
		String v = r.param(name);
		return v == null ? "" : v;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
