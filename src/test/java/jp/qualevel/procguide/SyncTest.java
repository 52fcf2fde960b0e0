/*
 * Exercises the background sync of Good and schedule marks against ConfitStubServer. It covers
 * changes made on session pages and exhibitor screens, the top menu's sync button, and how the app
 * reacts when the server answers "2", refuses a change, or no longer knows the token. Helpers from
 * AccountTest log in, call the server API directly and read its lists, so a test can change the
 * server behind the app and then compare the local status tables with the server's. Each pass
 * stores its list's last sync value in GlobalPreferences. Tests wait on that value or on a send
 * flag, because the service runs off the test thread, and Host.stop runs after every test.
 */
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

import java.nio.file.Files;
import java.nio.file.Path;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper.DbType;
import jp.qualevel.procguide.jsap2014s.ExhibitorActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.jsap2014s.TopMenuActivity;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.model.SessionStatus;
import jp.qualevel.procguide.model.SubjectStatus;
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

	/** Taps a link of the session page. */
	private static void tap(SessionActivity page, String link) {
		WebView view = (WebView) page.findViewById(R.id.seminar_webview);
		// Neither checks the result nor waits; callers wait on a condition of their own.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
	}

	/** Taps a link of the session page and waits for the sync pass's callback to set the marks again. */
	private void tapAndSync(SessionActivity page, String link) {
		WebView view = (WebView) page.findViewById(R.id.seminar_webview);
		// The page is blanked first, so the last loaded URL can start with javascript:set only
		// once the callback has run again after this tap.
		view.loadUrl("about:blank");
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
		// String.valueOf turns a null URL into a string, so the check does not throw while nothing
		// has loaded.
		assertTrue(Host.waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:set")));
	}

	/** Opens an exhibitor's detail, which saves a status row for it. */
	private ExhibitorActivity openExhibitor(String code) {
		return show(ExhibitorActivity.class,
				new Intent(_app, ExhibitorActivity.class).putExtra("EXHIBITOR", new ExhibitorDao(_app).findByCode(code)));
	}

	private ExhibitorActivity bookmarkExhibitor(String code) {
		ExhibitorActivity booth = openExhibitor(code);
		((CheckBox) booth.findViewById(R.id.bookmark_checkbox)).setChecked(true);
		return booth;
	}

	/** Another device of hanako's pulls a list and adds a code to it (the list's change counter goes up by one). */
	private void otherDeviceAdds(String list, String update, String code) throws Exception {
		// Logs the second account in through the API, giving it a token of its own, apart from the
		// one the app holds.
		String other = "token=" + api("login", "email=hanako%40example.com&password=hanako1234").getString("token");
		// The list's current updatedAt is sent as lastSync, so the server accepts the change and
		// answers state 1.
		String lastSync = api(list, other).getString("updatedAt");
		assertEquals("1", api(update, other + "&" + code + "&state=1&lastSync=" + lastSync).getString("state"));
	}

	private void awaitLastSync(String key, String updatedAt) {
		assertTrue(Host.waitFor(() -> updatedAt.equals(pref(key))));
	}

	private static int badge(ListView list, int menuName) {
		// Looks for the row whose title resource matches and returns its badge; rows of other
		// types, such as the footer, are skipped.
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
		// The server now holds one more Good than the device, so the badge may reach 3 only after
		// the sync button pulls the list.
		otherDeviceAdds("bk_list", "update_subject_bookmark", "subjectCode=S02-1");
		TopMenuActivity top = show(TopMenuActivity.class, new Intent(_app, TopMenuActivity.class));
		ListView list = (ListView) top.findViewById(R.id.topmenu_list);
		assertEquals(2, badge(list, R.string.dashboard_menu_bookmark));
		// The last adapter position is the footer that holds the sync button.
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
		// The stored value follows the server list's change counter, which reads 1 after this
		// account's first change.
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
		SessionActivity page = openSession("S04");
		tapAndSync(page, "bookmark://subject/S04-1");
		// The counter reads 2 after the first Good here; the other device's add raises it to 3, so
		// the lastSync sent with the next tap is out of date.
		assertEquals("2", pref(AppSetting.SUBJECT_BOOKMARK_LAST_SYNC));
		otherDeviceAdds("bk_list", "update_subject_bookmark", "subjectCode=S02-1");
		tapAndSync(page, "bookmark://subject/S04-1");
		// 3 is the value of the pulled list, which already has the other device's add; the removal
		// sent with the old value was not applied.
		assertEquals("3", pref(AppSetting.SUBJECT_BOOKMARK_LAST_SYNC));
		SubjectStatusDao user = new SubjectStatusDao(_app, DbType.UserDb);
		// The accepted Good removed here is answered "2": nothing applied, the server's list pulled, the removal
		// kept unsent, also through the top menu's sync button.
		assertEquals(set("S01-1", "S01-2", "S02-1", "S04-1"), set(serverCodes("bk_list", token, "subjects")));
		ListView list = (ListView) show(TopMenuActivity.class, new Intent(_app, TopMenuActivity.class))
				.findViewById(R.id.topmenu_list);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.sync_button)
				.performClick();
		Host.settle();
		assertEquals(set("S01-1", "S01-2", "S02-1"), set(user.findBookmarkCodeList()));
		assertEquals(1, user.bookmarkNoSyncList().size());

		WebView view = (WebView) page.findViewById(R.id.seminar_webview);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "bookmark://subject/S04-2");
		// The next pass sends the kept removal together with the new Good: two changes, taking the
		// counter from 3 to 5.
		awaitLastSync(AppSetting.SUBJECT_BOOKMARK_LAST_SYNC, "5");
		assertTrue(user.bookmarkNoSyncList().isEmpty());
		assertEquals(set("S01-1", "S01-2", "S02-1", "S04-2"), set(serverCodes("bk_list", token, "subjects")));
	}

	@Test
	public void syncState2KeepsAnUntickedExhibitorForTheNextPass() throws Exception {
		String token = logIn("hanako@example.com", "hanako1234");
		CheckBox box = (CheckBox) bookmarkExhibitor("E03").findViewById(R.id.bookmark_checkbox);
		// Ticking the box saves and sends the bookmark, and the counter reaches 2.
		awaitLastSync(AppSetting.EXHIBITOR_BOOKMARK_LAST_SYNC, "2");
		otherDeviceAdds("exhibitor_bookmarks", "update_exhibitor_bookmark", "exhibitorCode=E02");
		// The untick goes with a stale lastSync and is answered "2": the list is pulled (counter
		// 3) and the untick stays local and unsent.
		box.setChecked(false);
		awaitLastSync(AppSetting.EXHIBITOR_BOOKMARK_LAST_SYNC, "3");
		assertEquals(set("E01", "E02"), set(new ExhibitorStatusDao(_app).findBookmarkCodeList()));
		// Starting ConfitSyncService directly runs another pass, which sends the kept untick and
		// takes the counter to 4, leaving the server with the device's list.
		_app.startService(new Intent(_app, ConfitSyncService.class));
		awaitLastSync(AppSetting.EXHIBITOR_BOOKMARK_LAST_SYNC, "4");
		assertEquals(set("E01", "E02"), set(serverCodes("exhibitor_bookmarks", token, "exhibitors")));
	}

	@Test
	public void aViewedExhibitorSendsNothing() throws Exception {
		logIn("hanako@example.com", "hanako1234");
		// Opening the detail saves a status row for E02 with no bookmark change, and the pass must
		// not send it.
		openExhibitor("E02");
		// This makes the server's counter newer, so any send would be answered "2" and pull the
		// list; a stored value still at 1 shows that nothing was sent.
		otherDeviceAdds("exhibitor_bookmarks", "update_exhibitor_bookmark", "exhibitorCode=E02");
		_app.startService(new Intent(_app, ConfitSyncService.class));
		Host.idle();
		Host.stop();
		// Nothing was sent, so no "2" made the pass pull the list.
		assertEquals("1", pref(AppSetting.EXHIBITOR_BOOKMARK_LAST_SYNC));
	}

	/** A schedule set on the page while the session's Good is being sent keeps its mark. */
	@Test
	public void aChangeMadeDuringASessionSendKeepsItsValue() throws Exception {
		logIn("taro@example.com", "taro1234");
		SessionActivity s01 = openSession("S01");
		// While the stand-in's data is held, the Good of S01 waits for its answer on a blocked server thread.
		synchronized (ConfitStubServer.data()) {
			tap(s01, "bookmark://session");
			// The test holds the monitor of ConfitStubServer.data(), so the server thread named
			// confitstub blocks while it answers the session Good; waiting for that proves the
			// send is in flight before the schedule tap.
			assertTrue(Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().equals("confitstub") && t.getState() == Thread.State.BLOCKED)));
			// The schedule is set while the session send is pending; afterwards the schedule flag
			// and the session's bookmark send flag must both be TRUE, so the pass's result did not
			// overwrite the newer change.
			tap(s01, "schedule://subject/S01-1");
		}
		SubjectStatusDao subjects = new SubjectStatusDao(_app, DbType.UserDb);
		assertTrue(Host.waitFor(() -> SubjectStatus.TRUE.equals(subjects.findByCode("S01-1").getScheduleSendFlg())));
		SessionStatus s01Status = new SessionStatusDao(_app, DbType.UserDb).find_by_code("S01");
		assertEquals(SessionStatus.TRUE, s01Status.getBookmarkSendFlg());
		assertEquals(SessionStatus.TRUE, s01Status.getScheduleFlg());
	}

	/** Changes the server refused stay unsent, and a pass after the next login sends them. */
	@Test
	public void refusedChangesGoAgainWithTheNextPass() throws Exception {
		logIn("taro@example.com", "taro1234");
		SessionActivity s04 = openSession("S04");
		SessionActivity s03 = openSession("S03");
		// The server forgets its sessions: every send of the pass is refused, and the app logs out.
		ConfitStubServer.stop();
		ConfitStubServer.start();
		// Three kinds of change are made while the server no longer knows the token; each one is
		// refused and keeps its send flag FALSE.
		tap(s04, "bookmark://subject/S04-1");
		tap(s03, "bookmark://session");
		bookmarkExhibitor("E03");
		assertTrue(Host.waitFor(() -> !new ConfitAccountManager(_app).isLogin()));
		SubjectStatusDao subjects = new SubjectStatusDao(_app, DbType.UserDb);
		SessionStatusDao sessions = new SessionStatusDao(_app, DbType.UserDb);
		ExhibitorStatusDao exhibitors = new ExhibitorStatusDao(_app);
		assertEquals(SubjectStatus.FALSE, subjects.findByCode("S04-1").getBookmarkSendFlg());
		assertEquals(SessionStatus.FALSE, sessions.find_by_code("S03").getBookmarkSendFlg());
		assertEquals(ExhibitorStatus.FALSE, exhibitors.findByCode("E03").getBookmarkSendFlg());

		String token = logIn("taro@example.com", "taro1234");
		// After the new login, a pass started by hand sends all three; the exhibitor flag is
		// waited on before the server lists are compared.
		_app.startService(new Intent(_app, ConfitSyncService.class));
		assertTrue(Host.waitFor(() -> ExhibitorStatus.TRUE.equals(exhibitors.findByCode("E03").getBookmarkSendFlg())));
		assertTrue(serverCodes("bk_list", token, "subjects").contains("S04-1"));
		assertTrue(serverCodes("bk_list", token, "sessions").contains("S03"));
		assertEquals(set("E03"), set(serverCodes("exhibitor_bookmarks", token, "exhibitors")));
	}

	/** A Good that the server's data lacks is refused with a 400 once, and not sent again (sessions and subjects). */
	@Test
	public void changesTheServerLacksAreRefusedOnce() throws Exception {
		// Copies the stub data, marks S03 and S04-2 as deleted in its update files, and restarts
		// the server on that copy.
		Path data = StartAndUpdateTest.stubData();
		Files.write(data.resolve("update/delete_sessions.xml"), "<sessions><code>S03</code></sessions>".getBytes("UTF-8"));
		Files.write(data.resolve("update/delete_subjects.xml"), "<subjects><code>S04-2</code></subjects>".getBytes("UTF-8"));
		ConfitStubServer.stop();
		ConfitStubServer.start(data.toFile());
		logIn("taro@example.com", "taro1234");
		tapAndSync(openSession("S03"), "bookmark://session");
		tapAndSync(openSession("S04"), "bookmark://subject/S04-2");
		// A Good refused for data the server lacks sets DATA_UPDATE_NEEDED to 1.
		assertEquals("1", pref(AppSetting.DATA_UPDATE_NEEDED));
		// The prompt resets the preference; a later pass, that of E01's bookmark, sends neither Good again.
		GlobalPreferences.getInstance(_app).setAttribute(AppSetting.DATA_UPDATE_NEEDED, "0");
		ExhibitorStatusDao exhibitors = new ExhibitorStatusDao(_app);
		bookmarkExhibitor("E01");
		assertTrue(Host.waitFor(() -> ExhibitorStatus.TRUE.equals(exhibitors.findByCode("E01").getBookmarkSendFlg())));
		assertEquals("0", pref(AppSetting.DATA_UPDATE_NEEDED));
	}

	@Test
	public void invalidTokenLogsOut() throws Exception {
		logIn("taro@example.com", "taro1234");
		// The server forgets its sessions, so the token the app holds is no longer valid.
		ConfitStubServer.stop();
		ConfitStubServer.start();
		bookmarkExhibitor("E02");
		// The refused token logs the app out, which is waited for here.
		assertTrue(Host.waitFor(() -> !new ConfitAccountManager(_app).isLogin()));
		TopMenuActivity top = show(TopMenuActivity.class, new Intent(_app, TopMenuActivity.class));
		ListView list = (ListView) top.findViewById(R.id.topmenu_list);
		// After the logout the top list has no footer, so the sync button is gone.
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getFootersCount());
	}
}
