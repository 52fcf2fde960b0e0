/*
 * Stand-in for the servers the app talks to, none of which can be reached here: the Confit service
 * (API, web sign-in and sign-up pages, social lists, pictures, update zip) on guide.vendor.example,
 * its privacy page on service.example, the event's download hosts (files.example PDFs,
 * download.vendor.example and linkchecker.vendor.example update data), the session questionnaire
 * (msg.eventreg.example) and the user-guide host guide-apps.vendor.example. It listens with http
 * on port 80 and https on port 443 on the loopback address that stubs/hosts gives these names;
 * the test JVM reads that file (-Djdk.net.hosts.file) and trusts the self-signed certificate made
 * at build time (-Djavax.net.ssl.trustStore), which this server also uses as its key store.
 * Its data is read from stubs/confit/data/ and src/main/sql/procguide.sql, relative to the project
 * root (the working directory of the tests and of the start command).
 */
package confitstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ConfitStubServer {

	/**
	 * The running servers are kept in the system properties, so that a second copy of this class
	 * (each Robolectric sandbox loads its own) finds them and start() stays idempotent per JVM.
	 */
	private static final String RUNNING = "confitstub.running";

	private ConfitStubServer() {
	}

	/** Starts both servers unless they already run in this JVM. */
	public static synchronized void start() throws IOException {
		start(new File("stubs/confit/data"));
	}

	/** Starts both servers on the data of the given folder unless they already run in this JVM. */
	public static synchronized void start(File dataDir) throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(RUNNING) != null) {
				return;
			}
			ConfitStubData data = ConfitStubData.load(dataDir, new File("src/main/sql/procguide.sql"));
			InetAddress address = hostsAddress(new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")));
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "confitstub");
				t.setDaemon(true);
				return t;
			});

			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			try {
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				Router router = new Router(data);
				http.createContext("/", router::handle);
				https.createContext("/", router::handle);
				http.setExecutor(executor);
				https.setExecutor(executor);
			} catch (IOException | RuntimeException e) {
				http.stop(0);
				https.stop(0);
				throw e;
			}
			http.start();
			https.start();
			System.getProperties().put(RUNNING, new Object[] { http, https, executor, data });
		}
	}

	/** The running servers' data: while a caller holds its lock, a request that reads or changes it waits. */
	public static Object data() {
		return ((Object[]) System.getProperties().get(RUNNING))[3];
	}

	/** Stops both servers; their state (tokens, lists, comments, new accounts) is dropped. */
	public static synchronized void stop() {
		synchronized (System.getProperties()) {
			Object[] running = (Object[]) System.getProperties().remove(RUNNING);
			if (running != null) {
				((HttpServer) running[0]).stop(0);
				((HttpServer) running[1]).stop(0);
				((ExecutorService) running[2]).shutdownNow();
			}
		}
	}

	/** The address that the hosts file gives guide.vendor.example. */
	private static InetAddress hostsAddress(File hostsFile) throws IOException {
		for (String line : Files.readAllLines(hostsFile.toPath(), StandardCharsets.UTF_8)) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < words.length; i++) {
				if (words[i].equals(ConfitStubData.CONFIT_HOST)) {
					return InetAddress.getByName(words[0]);
				}
			}
		}
		throw new IOException(ConfitStubData.CONFIT_HOST + " is not in " + hostsFile);
	}

	private static SSLContext sslContext() throws IOException {
		String path = System.getProperty("javax.net.ssl.trustStore");
		String password = System.getProperty("javax.net.ssl.trustStorePassword");
		if (path == null || password == null) {
			throw new IOException("javax.net.ssl.trustStore and javax.net.ssl.trustStorePassword must name the"
					+ " stand-in key store (see pom.xml)");
		}
		try (InputStream in = new FileInputStream(path)) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(keyStore, password.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("key store " + path + ": " + e, e);
		}
	}

	/** One request: host (without port), method, path, and query plus form fields. */
	static final class Request {
		final HttpExchange exchange;
		final String host;
		final String method;
		final String path;
		final Map<String, String> params = new LinkedHashMap<>();

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			String h = exchange.getRequestHeaders().getFirst("Host");
			this.host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
			this.method = exchange.getRequestMethod();
			this.path = exchange.getRequestURI().getRawPath();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			parseForm(body.toString(StandardCharsets.UTF_8), params);
		}

		String param(String name) {
			return params.get(name);
		}

		String decodedPath() {
			return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
		}

		void send(int status, String contentType, byte[] body) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}

		void sendHtml(int status, String html) throws IOException {
			send(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}

		void redirect(String location, String html) throws IOException {
			exchange.getResponseHeaders().set("Location", location);
			sendHtml(302, html);
		}

		private static void parseForm(String raw, Map<String, String> into) {
			if (raw == null || raw.isEmpty()) {
				return;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	/** Sends each request to the part that stands in for its host. */
	private static final class Router {
		private final ConfitStubApi api;
		private final ConfitStubPages pages;

		Router(ConfitStubData data) {
			this.api = new ConfitStubApi(data);
			this.pages = new ConfitStubPages(data);
		}

		void handle(HttpExchange exchange) throws IOException {
			try {
				Request request = new Request(exchange);
				if (request.host.equals(ConfitStubData.CONFIT_HOST) && request.path.startsWith("/guide/api/ex/")) {
					api.handle(request, request.decodedPath().substring("/guide/api/ex/".length()));
				} else if (!pages.handle(request)) {
					request.sendHtml(404, "<html><body><p>Not found: " + ConfitStubPages.escape(request.host
							+ request.path) + "</p></body></html>");
				}
			} catch (Exception e) {
				e.printStackTrace();
				byte[] body = ("stand-in server error: " + e).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(500, body.length);
				exchange.getResponseBody().write(body);
			} finally {
				exchange.close();
			}
		}
	}
}
