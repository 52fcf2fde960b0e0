/*
 * Drives the event-information screens under Robolectric. Each test builds an activity from the
 * intent that the top menu or a category screen really started. It then checks which page the
 * activity's WebView loaded, what its WebViewClient does with a link, and which outside intent
 * follows. topRow and build form the usual path: topRow taps a menu row and returns the intent it
 * started, and build turns that intent into a running activity and lets queued work run. install
 * registers a made-up outside app for an IntentFilter so that intent resolution finds a handler;
 * tests that skip it check the no-handler branches instead.
 */
package jp.qualevel.procguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.qualevel.procguide.jsap2014s.AccessMapActivity;
import jp.qualevel.procguide.jsap2014s.BoothActivity;
import jp.qualevel.procguide.jsap2014s.GreetingActivity;
import jp.qualevel.procguide.jsap2014s.GuidanceCategoryActivity;
import jp.qualevel.procguide.jsap2014s.GuidanceRefineActivity;
import jp.qualevel.procguide.jsap2014s.MapCategoryActivity;
import jp.qualevel.procguide.jsap2014s.OutlineActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SessionBoothActivity;
import jp.qualevel.procguide.jsap2014s.TopMenuActivity;
import jp.qualevel.procguide.model.TopMenuListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import confitstub.ConfitStubServer;

@RunWith(RobolectricTestRunner.class)
public class EventInfoTest {

	@Before
	public void setUp() throws Exception {
		Host.startWithData();
	}

	/** Taps the top menu row named nameRes and returns the Intent it started. */
	static Intent topRow(int nameRes) {
		// The top menu is fully created and set up, and Host.settle runs before the rows are read,
		// so the adapter is filled before the loop looks at it.
		TopMenuActivity top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		Host.settle();
		// Every intent queued during startup is drained here, so the intent read after the tap
		// below can only be the one the tap started.
		while (shadowOf(top).getNextStartedActivity() != null) {
			// the first-launch login screen
		}
		ListView list = (ListView) top.findViewById(R.id.topmenu_list);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			// A row matches only when its menu name resource equals nameRes and its initial flag
			// is false, so rows with that flag set are never tapped.
			if (row instanceof TopMenuListItem && ((TopMenuListItem) row).getMenuName() == nameRes
					&& !((TopMenuListItem) row).getInitialflg()) {
				shadowOf(list).performItemClick(i);
				return shadowOf(top).getNextStartedActivity();
			}
		}
		// When no row matches, the failure names the row's text rather than its resource number.
		throw new AssertionError("no top menu row " + top.getString(nameRes));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T build(Intent intent) throws Exception {
		// The activity class comes from the intent's explicit component, so only intents with a
		// component can be built. The unchecked cast means the caller's T must match that class,
		// or a ClassCastException follows at the assignment.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Host.idle runs after setup so that work queued during creation has run before the test
		// asserts on the screen.
		Host.idle();
		return activity;
	}

	/** An app on the device that handles the intent filter (a mail app, a PDF viewer). */
	static void install(String name, IntentFilter filter) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The package and class are derived from name, so install("mail") registers
		// org.example.mail with the class org.example.mail.Main.
		ComponentName component = new ComponentName("org.example." + name, "org.example." + name + ".Main");
		pm.addActivityIfNotPresent(component);
		// Implicit startActivity resolution only matches filters that carry CATEGORY_DEFAULT, so
		// without this line the fake app would never be chosen.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(component, filter);
	}

	/** Every image the page names (relative to the asset base) is an asset of the app. */
	static int assertImagesInAssets(String html) throws Exception {
		Matcher m = Pattern.compile("src=\"([^\"]+)\"").matcher(html);
		int count = 0;
		while (m.find()) {
			if (m.group(1).endsWith(".png")) {
				RuntimeEnvironment.getApplication().getAssets().open(m.group(1)).close();
				count++;
			}
		}
		return count;
	}

	private static WebView webView(Activity activity, int id) {
		return (WebView) activity.findViewById(id);
	}

	@Test
	public void job6_outlinePageMailLink() throws Exception {
		// A mail handler is installed so that the mailto branch finds an app;
		// outlineMailWithoutMailAppToasts covers the case with none.
		install("mail", filterForScheme(Intent.ACTION_SENDTO, "mailto"));
		OutlineActivity outline = build(topRow(R.string.dashboard_menu_outline));
		WebView web = webView(outline, R.id.webview);
		assertEquals("file:///android_asset/html_files/outline/outline.html", shadowOf(web).getLastLoadedUrl());
		// The custom_mailto href is read from the same asset the page uses, so the test follows
		// whatever address the page really contains.
		String page = read("html_files/outline/outline.html");
		Matcher mail = Pattern.compile("href=\"(custom_mailto:[^\"]+)\"").matcher(page);
		assertTrue(mail.find());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The relative href is prefixed with the page's folder, as a WebView would resolve it. A
		// true return means the WebView does not load it, and a SENDTO intent with a mailto URI is
		// started instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/html_files/outline/" + mail.group(1)));
		Intent sent = shadowOf(outline).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals(Uri.parse("mailto:office@conference.example"), sent.getData());
		// An outside http link is also taken over and handed to the system as an ACTION_VIEW
		// intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.vendor.example/"));
		Intent view = shadowOf(outline).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.vendor.example/", view.getDataString());
	}

	@Test
	public void job7_accessMap() throws Exception {
		AccessMapActivity map = build(topRow(R.string.eventinfo_accessmap));
		// The access map is loaded with loadDataWithBaseURL, so the HTML string itself is checked
		// rather than a URL.
		String html = shadowOf(webView(map, R.id.access_map)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("access_map-07-05.png"));
	}

	@Test
	public void job8_generalInformationPdf() throws Exception {
		install("pdf", filterForType("application/pdf"));
		GuidanceCategoryActivity category = build(topRow(R.string.dashboard_menu_Generalinformation));
		// guidance1 opens the refine screen, whose type extra selects the first
		// general-information item.
		category.findViewById(R.id.guidance1).performClick();
		Intent refine = shadowOf(category).getNextStartedActivity();
		assertEquals(R.string.dashboard_menu_Generalinformation1, refine.getIntExtra("strREFINETYPE", 0));
		GuidanceRefineActivity pdf = build(refine);
		// Host.waitFor polls until the refine activity finishes itself after handing the file to
		// the viewer.
		Host.waitFor(() -> pdf.isFinishing());
		Intent viewer = shadowOf(pdf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// The file is offered through a content URI under the app's own authority, and the
		// read-grant flag lets the outside viewer open it.
		assertEquals("content", viewer.getData().getScheme());
		assertEquals("jp.qualevel.procguide.jsap2014s", viewer.getData().getAuthority());
		assertTrue(viewer.getData().getPath().endsWith("/General-information_01.pdf"));
		assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading through the app's ContentResolver proves the URI is served; a PDF file starts
		// with the bytes %PDF.
		try (InputStream in = pdf.getContentResolver().openInputStream(viewer.getData())) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.US_ASCII).startsWith("%PDF"));
		}
	}

	@Test
	public void job8_generalInformationErrors() throws Exception {
		// With the stub server stopped the download cannot connect, so the screen must finish,
		// show msg_fail_connect and start no viewer.
		ConfitStubServer.stop();
		install("pdf", filterForType("application/pdf"));
		GuidanceCategoryActivity category = build(new Intent(RuntimeEnvironment.getApplication(),
				GuidanceCategoryActivity.class));
		category.findViewById(R.id.guidance2).performClick();
		GuidanceRefineActivity pdf = build(shadowOf(category).getNextStartedActivity());
		Host.waitFor(() -> pdf.isFinishing());
		assertTrue(pdf.isFinishing());
		assertEquals(pdf.getString(R.string.msg_fail_connect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pdf).getNextStartedActivity());

		// The download breaks off midway: nothing of it is kept or shown.
		try (ServerSocket files = new ServerSocket(80, 1, InetAddress.getByName("files.example"))) {
			new Thread(() -> {
				try (Socket s = files.accept()) {
					// The request is read, at most 4096 bytes, and then ignored; only the reply
					// matters.
					s.getInputStream().read(new byte[4096]);
					// The reply announces chunked encoding and sends one chunk of hex 10, which is
					// 16 bytes, exactly "%PDF-1.4 partial". The socket then closes without the
					// zero-length final chunk, so the body is incomplete even though it starts
					// like a PDF.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\n%PDF-1.4 partial\r\n"
							.getBytes(StandardCharsets.US_ASCII));
				} catch (IOException e) {
					// Runnable cannot throw checked exceptions, so I/O failures are rethrown
					// unchecked.
					throw new UncheckedIOException(e);
				}
			}).start();
			category.findViewById(R.id.guidance2).performClick();
			GuidanceRefineActivity broken = build(shadowOf(category).getNextStartedActivity());
			Host.waitFor(() -> broken.isFinishing());
			assertEquals(pdf.getString(R.string.msg_cannot_download_file), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(broken).getNextStartedActivity());
		}

		// Cancelled before the download has begun: the screen closes.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		category.findViewById(R.id.guidance2).performClick();
		GuidanceRefineActivity cancelled = build(shadowOf(category).getNextStartedActivity());
		// Cancelling the latest dialog before any download work has run must finish the refine
		// activity.
		ShadowDialog.getLatestDialog().cancel();
		Host.idle();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void job8_noPdfViewerFallsBackToWebViewer() throws Exception {
		// No PDF app is installed in this test, so the activity stays open and loads a web URL
		// that ends with url= followed by the file's address.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidanceRefineActivity.class)
				.putExtra("strREFINETYPE", R.string.dashboard_menu_Generalinformation3);
		GuidanceRefineActivity pdf = build(intent);
		WebView web = webView(pdf, R.id.webview);
		assertNotNull(web);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("url=http://files.example/event/en/General-information_02.pdf"));
		assertFalse(pdf.isFinishing());
	}

	@Test
	public void job9_questionnaireOpensBrowser() throws Exception {
		// The questionnaire row starts an implicit https VIEW intent with no component, so a
		// browser handles it rather than a screen of the app.
		Intent q = topRow(R.string.dashboard_menu_questionnaire);
		assertEquals(Intent.ACTION_VIEW, q.getAction());
		assertEquals("https", q.getData().getScheme());
		assertNull(q.getComponent());
	}

	@Test
	public void job10_greetingPage() throws Exception {
		GreetingActivity greeting = build(new Intent(RuntimeEnvironment.getApplication(), GreetingActivity.class));
		WebView web = webView(greeting, R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/html_files/greeting/message.html", url);
		// The greeting page's client returns false for an http link, so the WebView loads it
		// itself and no intent is started.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.vendor.example/"));
		assertNull(shadowOf(greeting).getNextStartedActivity());
	}

	@Test
	public void job11_mapCategory() throws Exception {
		MapCategoryActivity maps = build(new Intent(RuntimeEnvironment.getApplication(), MapCategoryActivity.class));
		// Each of the three map buttons starts a different screen; the program map is sent without
		// a SESSION extra, and the booth map with FROMFLG set to true.
		maps.findViewById(R.id.access_map).performClick();
		assertEquals(AccessMapActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
		maps.findViewById(R.id.program_map).performClick();
		Intent program = shadowOf(maps).getNextStartedActivity();
		assertEquals(SessionBoothActivity.class.getName(), program.getComponent().getClassName());
		assertFalse(program.hasExtra("SESSION"));
		maps.findViewById(R.id.booth).performClick();
		Intent booth = shadowOf(maps).getNextStartedActivity();
		assertEquals(BoothActivity.class.getName(), booth.getComponent().getClassName());
		assertTrue(booth.getBooleanExtra("FROMFLG", false));
	}

	@Test
	public void outlineMailWithoutMailAppToasts() throws Exception {
		OutlineActivity outline = build(new Intent(RuntimeEnvironment.getApplication(), OutlineActivity.class));
		WebView web = webView(outline, R.id.webview);
		// With no mail app installed, the link is still taken over (true is returned), but a toast
		// is shown instead of an intent.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"file:///android_asset/html_files/outline/custom_mailto:office@conference.example"));
		assertNull(shadowOf(outline).getNextStartedActivity());
		assertEquals(outline.getString(R.string.msg_not_found_mail_viewer_app), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The returned filter matches one action with one data scheme, for example SENDTO with mailto.
	 */
	private static IntentFilter filterForScheme(String action, String scheme) {
		IntentFilter filter = new IntentFilter(action);
		filter.addDataScheme(scheme);
		return filter;
	}

	/**
	 * throws Exception is needed because IntentFilter.addDataType throws the checked
	 * MalformedMimeTypeException.
	 */
	private static IntentFilter filterForType(String type) throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType(type);
		return filter;
	}

	private static String read(String asset) throws Exception {
		// The whole asset is read and decoded as UTF-8; the stream closes even when reading fails.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
