/*
 * Robolectric tests of the account screens: login with email and password and its input checks,
 * password reset, login and sign-up through the web page, the account area and logout in settings,
 * and the privacy page. Each test begins with Host.startWithData and ends with Host.stop. Each
 * test checks both the screens and what was stored: the token in GlobalPreferences, the status
 * databases for every DbType, and toasts and dialogs. The static helpers type into screens, wait
 * on the main looper, and call the server over HTTP directly, as another client would.
 */
package jp.qualevel.procguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper.DbType;
import jp.qualevel.procguide.jsap2014s.LoginActivity;
import jp.qualevel.procguide.jsap2014s.PrivacySettingActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.ResetPasswordActivity;
import jp.qualevel.procguide.jsap2014s.SettingActivity;
import jp.qualevel.procguide.jsap2014s.WebLoginActivity;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Application _app;

	@Before
	public void setUp() throws Exception {
		_app = Host.startWithData();
	}

	@After
	public void tearDown() throws Exception {
		Host.stop();
	}

	// ---- shared helpers ----

	/** Types the account into a new LoginActivity and taps the login button. */
	static LoginActivity typeLogin(String email, String password) {
		// setup() runs create, start and resume, so the views exist and are shown before typing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email_input)).setText(email);
		EditText passwordInput = (EditText) login.findViewById(R.id.password_input);
		passwordInput.setText(password);
		// The field typed in last has the focus (Robolectric keeps the current focus in its shadow).
		shadowOf(login).setCurrentFocus(passwordInput);
		// The click only starts the login; callers then wait with finishLogin or Host.waitFor.
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	/** Builds and shows a screen. */
	static <T extends Activity> T show(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs the work the screen queued while starting, before the screen is returned.
		Host.idle();
		return activity;
	}

	/** Runs the main looper (no service starts) until the login screen closes. */
	static void finishLogin(LoginActivity login) {
		// Gives the login up to 10 seconds of wall-clock time. idle runs the results that
		// background work posted to the main looper, and yield lets that work move on.
		long end = System.currentTimeMillis() + 10000;
		while (!login.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		// Fails the test if time ran out with the screen still open.
		assertTrue(login.isFinishing());
	}

	/**
	 * Logs in through LoginActivity; returns the token the app holds. The sync pass the login starts
	 * has nothing to send and is left out, so that a test's callbacks come from its own changes.
	 */
	static String logIn(String email, String password) {
		finishLogin(typeLogin(email, password));
		// Later getNextStartedService calls then see only the services the test itself caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		return token();
	}

	static String token() {
		// Null when no token is stored, which the tests use to mean not logged in.
		return GlobalPreferences.getInstance(RuntimeEnvironment.getApplication()).getAttribute(AppSetting.USER_TOKEN);
	}

	/** {body, Location} of a GET (form null) or form POST to the stand-in. */
	static String[] http(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location header of a 3xx answer can be returned.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			// Writing a body turns the request into a POST.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		// For codes 400 and up the body is in the error stream; getInputStream would throw for
		// them.
		try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
			// The second element is null when the answer has no Location header.
			return new String[] { new String(in.readAllBytes(), StandardCharsets.UTF_8), c.getHeaderField("Location") };
		}
	}

	/** The page the stand-in serves at the URL. */
	static String page(String url) {
		try {
			return http(url, null)[0];
		} catch (IOException e) {
			// Wrapped in an unchecked exception so that page can be used inside lambdas.
			throw new UncheckedIOException(e);
		}
	}

	/** The data of a Confit API call made as another client would. */
	static JSONObject api(String action, String form) throws Exception {
		// Every call is tagged with the event code. form must not be null, or it would be sent as
		// the text "null". The answer's "data" object is returned.
		return new JSONObject(http(AppSetting.CONFIT_API_URL + action, form + "&eventCode=jsap2014s")[0])
				.getJSONObject("data");
	}

	/** The codes of a list the server keeps for the token (bk_list, entry_list, exhibitor_bookmarks). */
	static List<String> serverCodes(String action, String token, String field) throws Exception {
		JSONArray array = api(action, "token=" + token).getJSONArray(field);
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// Each list entry is an object, and its "code" is collected.
			codes.add(array.getJSONObject(i).getString("code"));
		}
		return codes;
	}

	static String enc(String s) throws IOException {
		// Form encoding: a space becomes "+" and non-ASCII characters become UTF-8 percent
		// escapes.
		return URLEncoder.encode(s, "UTF-8");
	}

	// ---- tests ----

	@Test
	public void job41_loginWithEmailAndPassword() {
		finishLogin(typeLogin("hanako@example.com", "hanako1234"));
		// The first service the login starts must be the sync service.
		Intent service = shadowOf(_app).getNextStartedService();
		assertEquals(ConfitSyncService.class.getName(), service.getComponent().getClassName());
		assertTrue(new ConfitAccountManager(_app).isLogin());
		// The first sync pulled the account's lists into both status databases.
		for (DbType db : DbType.values()) {
			assertEquals(set("S01-1", "S01-2"), set(new SubjectStatusDao(_app, db).findBookmarkCodeList()));
			assertEquals(set("S01-1", "S04-1"), set(new SubjectStatusDao(_app, db).findScheduleCodeList()));
			assertEquals(set("E01"), set(new ExhibitorStatusDao(_app, db).findBookmarkCodeList()));
		}
		// Nothing pulled is left to send.
		assertTrue(new SubjectStatusDao(_app, DbType.UserDb).bookmarkNoSyncList().isEmpty());
		assertTrue(new SubjectStatusDao(_app, DbType.UserDb).scheduleNoSyncList().isEmpty());
	}

	@Test
	public void loginChecks() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView error = (TextView) login.findViewById(R.id.error_msg);
		login.findViewById(R.id.login_button).performClick();
		// With both fields empty, both messages appear, joined by a newline. With only the email
		// filled in, just the password message appears.
		assertEquals(login.getString(R.string.msg_email_input) + "\n" + login.getString(R.string.msg_inputpw),
				error.getText().toString());
		assertEquals(View.VISIBLE, error.getVisibility());
		((EditText) login.findViewById(R.id.email_input)).setText("taro@example.com");
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.msg_inputpw), error.getText().toString());

		login = typeLogin("taro@example.com", "wrong");
		TextView failed = (TextView) login.findViewById(R.id.error_msg);
		// A wrong password shows the failure message, keeps the screen open and stores no token.
		assertTrue(Host.waitFor(() -> _app.getString(R.string.msg_failed_login).equals(failed.getText().toString())));
		assertFalse(login.isFinishing());
		assertNull(token());

		ConnectivityManager cm = _app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the create-account button shows the not-connected message and
		// starts no screen. The network is restored in finally, so a failed assertion cannot leave
		// it off.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			login.findViewById(R.id.create_account_button).performClick();
			assertEquals(login.getString(R.string.msg_not_connected), failed.getText().toString());
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	@Test
	public void job42_resetPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.foreget_password_button).performClick();
		ResetPasswordActivity reset = Host.follow(login);
		((EditText) reset.findViewById(R.id.email_input)).setText("taro@example.com");
		reset.findViewById(R.id.reset_password_button).performClick();
		assertTrue(Host.waitFor(reset::isFinishing));
		assertEquals(reset.getString(R.string.msg_resetpw_mail), ShadowToast.getTextOfLatestToast());

		// The screen goes (a rotation) while the request runs: its dialog goes with it, and the
		// answer is not shown on the old screen.
		List<Runnable> requests = new ArrayList<Runnable>();
		// Background tasks are collected here instead of run, so the request can be finished after
		// the screen is gone.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		// Clears the earlier success toast, so the null check later means nothing new was shown.
		ShadowToast.reset();
		ActivityController<ResetPasswordActivity> rotated = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
		((EditText) rotated.get().findViewById(R.id.email_input)).setText("taro@example.com");
		rotated.get().findViewById(R.id.reset_password_button).performClick();
		Dialog sending = ShadowDialog.getLatestDialog();
		assertTrue(sending.isShowing());
		rotated.pause().stop().destroy();
		assertFalse(sending.isShowing());
		// Runs the held request only now, after the screen is destroyed.
		requests.get(0).run();
		Host.idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetPasswordChecks() {
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		TextView error = (TextView) reset.findViewById(R.id.error_msg);
		reset.findViewById(R.id.reset_password_button).performClick();
		assertEquals(reset.getString(R.string.msg_email_input), error.getText().toString());

		((EditText) reset.findViewById(R.id.email_input)).setText("nobody@example.com");
		ConnectivityManager cm = _app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		reset.findViewById(R.id.reset_password_button).performClick();
		// The network check happens at click time, so restoring the network straight away does not
		// change the message already shown.
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals(reset.getString(R.string.msg_not_connected), error.getText().toString());

		// Back online, an unregistered address gets the not-registered message and the screen
		// stays open.
		reset.findViewById(R.id.reset_password_button).performClick();
		assertTrue(Host.waitFor(() -> _app.getString(R.string.msg_address_not_regist).equals(error.getText().toString())));
		assertFalse(reset.isFinishing());
	}

	@Test
	public void job43_webLoginFacebookAndCreateAccount() throws Exception {
		WebLoginActivity web = openWebLogin(R.id.facebook_login_button);
		WebView view = (WebView) web.findViewById(R.id.webview);
		String url = shadowOf(view).getLastLoadedUrl();
		assertEquals(AppSetting.CONFIT_URL + "login/facebook?eventCode=jsap2014s", url);
		// Posting the login form straight to the page's URL gives the redirect the page would send
		// the WebView. Its Location header carries the token.
		String back = http(url, "email=jiro%40example.com&password=jiro1234")[1];
		// True means the app handles the redirect itself instead of loading it.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, back));
		assertTrue(Host.waitFor(web::isFinishing));
		assertEquals(web.getString(R.string.msg_success_login), ShadowToast.getTextOfLatestToast());
		// 6 is the length of "token=", so the rest of the URL is the token the app must have
		// stored.
		assertEquals(back.substring(back.indexOf("token=") + 6), token());
		assertEquals(set("E01", "E03"), set(new ExhibitorStatusDao(_app, DbType.UserDb).findBookmarkCodeList()));

		// Logs out first, so the sign-up starts with no account.
		new ConfitAccountManager(_app).logout();
		web = openWebLogin(R.id.create_account_button);
		view = (WebView) web.findViewById(R.id.webview);
		url = shadowOf(view).getLastLoadedUrl();
		assertEquals(AppSetting.CONFIT_URL + "signup?eventCode=jsap2014s", url);
		// The name is URL-encoded because it contains non-ASCII characters and a space.
		back = http(url, "name=" + enc("新規 三郎") + "&email=saburo%40example.com&password=saburo12")[1];
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, back);
		assertTrue(Host.waitFor(web::isFinishing));
		assertEquals("新規 三郎", new ConfitAccountManager(_app).getUserInfo().getUserName());
	}

	private WebLoginActivity openWebLogin(int button) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		return Host.follow(login);
	}

	@Test
	public void job48_accountInSettingsAndLogout() {
		logIn("hanako@example.com", "hanako1234");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.account_frame).getVisibility());
		TextView name = (TextView) setting.findViewById(R.id.user_name);
		// The name loads in the background, so the test waits for it.
		assertTrue(Host.waitFor(() -> "佐藤 花子".equals(name.getText().toString())));
		assertNotNull(((ImageView) setting.findViewById(R.id.user_image)).getDrawable());

		setting.findViewById(R.id.logout_button).performClick();
		// Confirms the logout dialog; Host.idle then runs what the logout queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(setting.getString(R.string.msg_logouted), ShadowToast.getTextOfLatestToast());
		assertFalse(new ConfitAccountManager(_app).isLogin());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.login_frame).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.account_frame).getVisibility());
		// Logout must clear the lists in every status database.
		for (DbType db : DbType.values()) {
			assertTrue(new SubjectStatusDao(_app, db).findBookmarkCodeList().isEmpty());
			assertTrue(new SubjectStatusDao(_app, db).findScheduleCodeList().isEmpty());
			assertTrue(new SessionStatusDao(_app, db).findBookmarkCodeList().isEmpty());
			assertTrue(new ExhibitorStatusDao(_app, db).findBookmarkCodeList().isEmpty());
		}
	}

	@Test
	public void job49_privacySettingsPage() throws Exception {
		String token = logIn("taro@example.com", "taro1234");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.privacy_setting_button).performClick();
		ActivityController<PrivacySettingActivity> privacy = Robolectric.buildActivity(PrivacySettingActivity.class,
				shadowOf(setting).getNextStartedActivity()).create();
		WebView view = (WebView) ((ViewGroup) privacy.get().findViewById(android.R.id.content)).getChildAt(0);
		String[] posted = new String[2];
		// The device's WebView engine: record what the page posts.
		Object engine = ReflectionHelpers.getField(view, "mProvider");
		ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(engine.getClass().getClassLoader(),
				engine.getClass().getInterfaces(), (proxy, method, args) -> {
					if (method.getName().equals("postUrl")) {
						posted[0] = (String) args[0];
						posted[1] = new String((byte[]) args[1], StandardCharsets.UTF_8);
					}
					return method.invoke(engine, args);
				}));
		privacy.start().resume();
		assertEquals("https://service.example/guide/mobile/jsap2014s/privacy", posted[0]);
		// The page is opened by posting the event code and the current token.
		assertEquals("eventCode=jsap2014s&token=" + token, posted[1]);
		assertFalse(privacy.get().isFinishing());

		new ConfitAccountManager(_app).logout();
		// Without a login, the privacy screen finishes at once.
		assertTrue(Robolectric.buildActivity(PrivacySettingActivity.class).setup().get().isFinishing());
	}

	static Set<String> set(String... codes) {
		// A TreeSet drops duplicates and sorts, so comparisons ignore order.
		return new TreeSet<String>(Arrays.asList(codes));
	}

	static Set<String> set(List<String> codes) {
		return new TreeSet<String>(codes);
	}
}
