package jp.qualevel.procguide;

import static jp.qualevel.procguide.AccountTest.api;
import static jp.qualevel.procguide.AccountTest.logIn;
import static jp.qualevel.procguide.AccountTest.serverCodes;
import static jp.qualevel.procguide.AccountTest.set;
import static jp.qualevel.procguide.AccountTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper.DbType;
import jp.qualevel.procguide.jsap2014s.ExhibitorActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.jsap2014s.TopMenuActivity;
import jp.qualevel.procguide.model.TopMenuListItem;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import confitstub.ConfitStubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private Application _app;

	@Before
	public void setUp() throws Exception {
		_app = Host.startWithData();
	}

	@After
	public void tearDown() throws Exception {
		Host.stop();
	}

	private String pref(String key) {
		return GlobalPreferences.getInstance(_app).getAttribute(key);
	}

	private SessionActivity openSession(String code) {
		return show(SessionActivity.class,
				new Intent(_app, SessionActivity.class).putExtra("SESSION", new SessionDao(_app).findByCode(code)));
	}

	/** Taps a link of the session page and waits for the sync pass's callback to set the marks again. */
	private void tapAndSync(SessionActivity page, String link) {
		WebView view = (WebView) page.findViewById(R.id.seminar_webview);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
		assertTrue(Host.waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:set")));
	}

	private ExhibitorActivity bookmarkExhibitor(String code) {
		ExhibitorActivity booth = show(ExhibitorActivity.class,
				new Intent(_app, ExhibitorActivity.class).putExtra("EXHIBITOR", new ExhibitorDao(_app).findByCode(code)));
		((CheckBox) booth.findViewById(R.id.bookmark_checkbox)).setChecked(true);
		return booth;
	}

	/** Another device of hanako's adds a Good to the server's list (its change counter goes to 2). */
	private void otherDeviceBookmarks(String subjectCode) throws Exception {
		String other = api("login", "email=hanako%40example.com&password=hanako1234").getString("token");
		assertEquals("1", api("update_subject_bookmark", "token=" + other + "&subjectCode=" + subjectCode
				+ "&state=1&lastSync=1").getString("state"));
	}

	private static int badge(ListView list, int menuName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof TopMenuListItem && ((TopMenuListItem) item).getMenuName() == menuName) {
				return ((TopMenuListItem) item).getBadgeCount();
			}
		}
		throw new AssertionError("no menu row " + menuName);
	}

	@Test
	public void job44_syncNowFromTopMenuFooter() throws Exception {
		logIn("hanako@example.com", "hanako1234");
		otherDeviceBookmarks("S02-1");
		TopMenuActivity top = show(TopMenuActivity.class, new Intent(_app, TopMenuActivity.class));
		ListView list = (ListView) top.findViewById(R.id.topmenu_list);
		assertEquals(2, badge(list, R.string.dashboard_menu_bookmark));
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.sync_button).performClick();
		assertTrue(Host.waitFor(() -> badge(list, R.string.dashboard_menu_bookmark) == 3));
		assertEquals(set("S01-1", "S01-2", "S02-1"),
				set(new SubjectStatusDao(_app, DbType.UserDb).findBookmarkCodeList()));
	}

	@Test
	public void job45_backgroundSyncAfterEachChange() throws Exception {
		String token = logIn("taro@example.com", "taro1234");
		SessionActivity page = openSession("S01");
		tapAndSync(page, "bookmark://subject/S01-2");
		assertEquals(page.getString(R.string.msg_bookmark_added), ShadowToast.getTextOfLatestToast());
		assertEquals(set("S01-2"), set(serverCodes("bk_list", token, "subjects")));
		assertEquals("1", pref(AppSetting.SUBJECT_BOOKMARK_LAST_SYNC));

		ExhibitorActivity booth = bookmarkExhibitor("E03");
		WebView view = (WebView) booth.findViewById(R.id.exhibitor);
		// The pass's callback asks for the new count (jiro's and taro's bookmarks).
		assertTrue(Host.waitFor(() -> "javascript:bookmarkCount(2,1)".equals(shadowOf(view).getLastLoadedUrl())));
		assertEquals(set("E03"), set(serverCodes("exhibitor_bookmarks", token, "exhibitors")));
		assertEquals("1", pref(AppSetting.EXHIBITOR_BOOKMARK_LAST_SYNC));
	}

	@Test
	public void syncState2PullsTheListAndKeepsTheChangeForTheNextPass() throws Exception {
		String token = logIn("hanako@example.com", "hanako1234");
		assertEquals("1", pref(AppSetting.SUBJECT_BOOKMARK_LAST_SYNC));
		otherDeviceBookmarks("S02-1");
		SessionActivity page = openSession("S04");
		tapAndSync(page, "bookmark://subject/S04-1");
		SubjectStatusDao user = new SubjectStatusDao(_app, DbType.UserDb);
		// Answered "2": nothing applied, the server's list pulled, the local change still unsent.
		assertEquals(set("S01-1", "S01-2", "S02-1"), set(serverCodes("bk_list", token, "subjects")));
		assertEquals(set("S01-1", "S01-2", "S02-1", "S04-1"), set(user.findBookmarkCodeList()));
		assertEquals("2", pref(AppSetting.SUBJECT_BOOKMARK_LAST_SYNC));
		assertEquals(1, user.bookmarkNoSyncList().size());

		WebView view = (WebView) page.findViewById(R.id.seminar_webview);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "bookmark://subject/S04-2");
		assertTrue(Host.waitFor(() -> "4".equals(pref(AppSetting.SUBJECT_BOOKMARK_LAST_SYNC))));
		assertTrue(user.bookmarkNoSyncList().isEmpty());
		assertEquals(set("S01-1", "S01-2", "S02-1", "S04-1", "S04-2"), set(serverCodes("bk_list", token, "subjects")));
	}

	@Test
	public void invalidTokenLogsOut() throws Exception {
		logIn("taro@example.com", "taro1234");
		// The server forgets its sessions, so the token the app holds is no longer valid.
		ConfitStubServer.stop();
		ConfitStubServer.start();
		bookmarkExhibitor("E02");
		assertTrue(Host.waitFor(() -> !new ConfitAccountManager(_app).isLogin()));
		TopMenuActivity top = show(TopMenuActivity.class, new Intent(_app, TopMenuActivity.class));
		ListView list = (ListView) top.findViewById(R.id.topmenu_list);
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getFootersCount());
	}
}
