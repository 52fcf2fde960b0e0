/*
 * Tests the organizer and exhibitor news screens, which load pages from ConfitStubServer in
 * background tasks. Tests wait for rows through Host.waitFor and settle. They cover paging with a
 * footer Next button, reloads, and read marks kept in NewsInfoDao: kind 0 for organizer news, read
 * back by the no-argument list, and kind 1 for exhibitor news. The detail page HTML is taken from
 * the WebView shadow. Further tests check the unread counts, closing a screen during a load, and a
 * stopped server.
 */
package jp.qualevel.procguide;

import static jp.qualevel.procguide.MyListsTest.open;
import static jp.qualevel.procguide.MyListsTest.topRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.qualevel.procguide.confit.ConfitExhibitorNewsManager;
import jp.qualevel.procguide.confit.ConfitNewsManager;
import jp.qualevel.procguide.dao.NewsInfoDao;
import jp.qualevel.procguide.jsap2014s.ExhibitorNewsListActivity;
import jp.qualevel.procguide.jsap2014s.NewsActivity;
import jp.qualevel.procguide.jsap2014s.NewsListActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.News;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import confitstub.ConfitStubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private Application _app;

	@Before
	public void setUp() throws Exception {
		_app = Host.startWithData();
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.news_info_list);
	}

	/** The codes of the news rows, without the footer. */
	private static List<String> codes(ListView list) {
		// The list holds a HeaderViewListAdapter. Its wrapped adapter holds only the news rows, so
		// the footer is never counted.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			codes.add(((News) rows.getItem(i)).getId());
		}
		return codes;
	}

	private static boolean shownRead(ListView list, int position) {
		android.graphics.drawable.Drawable background = list.getAdapter().getView(position, null, list)
				.findViewById(R.id.news_layout).getBackground();
		// A read row is recognised by the resource id its background drawable was created from.
		return shadowOf(background).getCreatedFromResId() == R.drawable.newsinfo_read_item;
	}

	private static List<String> loaded(ListView list, int count) {
		// Waits for the row count, then settles the remaining work. If the count is never reached,
		// the real codes are returned so the assertion shows them.
		Host.waitFor(() -> codes(list).size() == count);
		Host.settle();
		return codes(list);
	}

	private static String page(NewsActivity news) {
		return shadowOf((WebView) news.findViewById(R.id.newsinfo)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void job31_organizerNewsPagesReloadAndReadMarks() throws Exception {
		Intent intent = topRow(NewsListActivity.class);
		assertEquals("jsap2014s", intent.getStringExtra("EVENT_CODE"));
		NewsListActivity screen = open(intent);
		ListView list = list(screen);
		// The first page holds five rows, newest first, and a footer for the next page.
		assertEquals(Arrays.asList("n7", "n6", "n5", "n4", "n2"), loaded(list, 5));
		assertEquals(1, list.getFooterViewsCount());

		// Position 5 is the footer, just after the five rows. Its Next button loads the last row,
		// and the footer goes away once nothing more is left.
		list.getAdapter().getView(5, null, list).findViewById(R.id.next_button).performClick();
		assertEquals(Arrays.asList("n7", "n6", "n5", "n4", "n2", "n1"), loaded(list, 6));
		assertEquals(0, list.getFooterViewsCount());

		// A reload goes back to the first page, so the footer comes back.
		screen.onUpdateBtnClick(null);
		assertEquals(5, loaded(list, 5).size());
		assertEquals(1, list.getFooterViewsCount());
		shadowOf(list).performItemClick(5); // the footer, beside its Next button
		assertNull(shadowOf(screen).getNextStartedActivity());

		shadowOf(list).performItemClick(3);
		Intent item = shadowOf(screen).getNextStartedActivity();
		assertEquals("n4", ((News) item.getSerializableExtra("NEWSINFO")).getId());
		assertEquals(3, item.getIntExtra("intPOSITION", -1));
		// The last position is the last row index: 5 rows give 4.
		assertEquals(4, item.getIntExtra("intLAST_POSITION", -1));
		// The row shows as read at once on tap, before the detail screen is opened.
		assertTrue(shownRead(list, 3));
		open(item);

		screen.onUpdateBtnClick(null); // a reload keeps the read mark
		loaded(list, 5);
		assertTrue(shownRead(list, 3));
		assertFalse(shownRead(list, 0));
	}

	@Test
	public void job32_exhibitorNews() throws Exception {
		ExhibitorNewsListActivity screen = open(topRow(ExhibitorNewsListActivity.class));
		ListView list = list(screen);
		assertEquals(Arrays.asList("e2", "e1"), loaded(list, 2));
		assertEquals(0, list.getFooterViewsCount());

		shadowOf(list).performItemClick(1);
		Intent item = shadowOf(screen).getNextStartedActivity();
		assertEquals("e1", ((News) item.getSerializableExtra("NEWSINFO")).getId());
		assertTrue(item.hasExtra("EXHIBITOR"));
		NewsActivity news = open(item);
		assertEquals(_app.getString(R.string.dashboard_menu_boothnews), news.getTitle());
		assertTrue(page(news).contains("<img src=\"https://guide.vendor.example/guide/img/exhibitor/E01.png\""));
		assertTrue(page(news).contains("<h1>青葉光学株式会社</h1>"));
		// The exhibitor read mark is stored under kind 1 only, so the organizer list stays empty.
		assertEquals(Arrays.asList("e1"), new NewsInfoDao(_app).getAlreadyReadList(1));
		assertEquals(0, new NewsInfoDao(_app).getAlreadyReadList().size());
		screen.onUpdateBtnClick(null); // a reload keeps the read mark
		loaded(list, 2);
		assertTrue(shownRead(list, 1));
		assertFalse(shownRead(list, 0));

		// the default profile picture is left out
		shadowOf(list).performItemClick(0);
		assertTrue(page(open(shadowOf(screen).getNextStartedActivity())).contains("<img src=\"\" class=\"userImage\" />"));
	}

	@Test
	public void job33_newsItemViewMarksRead() throws Exception {
		NewsListActivity screen = open(topRow(NewsListActivity.class));
		ListView list = list(screen);
		loaded(list, 5);
		shadowOf(list).performItemClick(3);
		NewsActivity news = open(shadowOf(screen).getNextStartedActivity());
		assertEquals(_app.getString(R.string.dashboard_menu_organizernews), news.getTitle());
		String page = page(news);
		assertTrue(page.contains("2014/03/10 08:00"));
		assertTrue(Html.fromHtml(page).toString().contains("会場の案内図を更新しました。"));
		assertTrue(page.contains("<a href=\"http://files.example/event/jp/General-information_02.pdf\">"));
		assertFalse(page.contains("<img"));
		assertEquals("file:///android_asset/html_files/news_info/",
				shadowOf((WebView) news.findViewById(R.id.newsinfo)).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(Arrays.asList("n4"), new NewsInfoDao(_app).getAlreadyReadList());
	}

	private static News news(String code) throws Exception {
		// The smallest JSON that News.valueOf is given here: a code and a message.
		return News.valueOf(new JSONObject().put("code", code).put("message", "m"));
	}

	/** Unread = live count - read marks + read marks of deleted news; organizer and exhibitor marks apart. */
	@Test
	public void unreadCountsDiscountDeletedNews() throws Exception {
		ConfitNewsManager organizer = new ConfitNewsManager();
		organizer.setEventCode("jsap2014s");
		ConfitExhibitorNewsManager exhibitor = new ConfitExhibitorNewsManager();
		exhibitor.setConference("jsap2014s");
		NewsInfoDao dao = new NewsInfoDao(_app);
		dao.save(news("n1"), 0, true);
		dao.save(news("n3"), 0, true);
		// Saving n1 a second time adds no second entry.
		dao.save(news("n1"), 0, true);
		dao.save(news("e3"), 1, true);
		assertEquals(Arrays.asList("n1", "n3"), dao.getAlreadyReadList());
		// Organizer: 6 live news minus 2 read plus 1 for n3, which no longer exists, gives 5.
		// Exhibitor: 2 live minus 1 read plus 1 for the deleted e3 gives 2. After e1 is read it
		// becomes 2 minus 2 plus 1, which is 1.
		assertEquals(5, organizer.getCountUnread(dao.getAlreadyReadList()));
		assertEquals(2, exhibitor.getCountUnread(dao.getAlreadyReadList(1)));
		dao.save(news("e1"), 1, true);
		assertEquals(1, exhibitor.getCountUnread(dao.getAlreadyReadList(1)));

		ConfitStubServer.stop();
		// With the server down, both counts are 0 and never negative.
		assertEquals(0, organizer.getCountUnread(dao.getAlreadyReadList()));
		assertEquals(0, exhibitor.getCountUnread(dao.getAlreadyReadList(1)));
	}

	/** A screen closed while its news loads takes its progress dialog with it; the late result is dropped. */
	@Test
	public void newsListClosedWhileLoading() throws Exception {
		List<Runnable> loads = new ArrayList<Runnable>();
		// Replaces Host's executor, so the loads are only collected and never run. _pendingTasks
		// stays untouched for this test.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		for (Class<? extends Activity> type : Arrays.asList(NewsListActivity.class, ExhibitorNewsListActivity.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type,
					new Intent(_app, type).putExtra("EVENT_CODE", "jsap2014s")).setup();
			// The latest dialog is the progress dialog the screen shows when its load begins.
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			screen.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
		// The loads run only after both screens are destroyed. idle() then delivers their results,
		// which must be dropped without failing.
		for (Runnable load : loads) {
			load.run();
		}
		Host.idle();
	}

	/** Without the server the list stays empty and offers no next page. */
	@Test
	public void newsListWithoutServer() throws Exception {
		ConfitStubServer.stop();
		NewsListActivity screen = open(new Intent(_app, NewsListActivity.class).putExtra("EVENT_CODE", "jsap2014s"));
		ListView list = list(screen);
		// Waits until the failed first load has removed the footer, then settles before the list
		// is checked.
		Host.waitFor(() -> list.getFooterViewsCount() == 0);
		Host.settle();
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(0, codes(list).size());
	}
}
