/*
 * Drives the exhibitor screens end to end under Robolectric: the sectioned list with its index bar
 * and filters, the search form and its results, the detail screen's previous, next and bookmark
 * controls, and the floor map with its booth dialog and booth-number wheel. Most tests act on one
 * activity, read the intent it started, and check that the next screen received the extras that
 * keep navigation inside the same list, filter or bookmark set. Bookmarks are either written
 * directly through ExhibitorStatusDao or made through the UI, and are read back from the same DAO.
 * Host.startWithData gives every test the same four exhibitors, E01 to E04.
 */
package jp.qualevel.procguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.ConfitSocialManager;
import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.SectionDao;
import jp.qualevel.procguide.jsap2014s.BoothActivity;
import jp.qualevel.procguide.jsap2014s.ExhibitorActivity;
import jp.qualevel.procguide.jsap2014s.ExhibitorBookmarkListActivity;
import jp.qualevel.procguide.jsap2014s.ExhibitorListActivity;
import jp.qualevel.procguide.jsap2014s.LoginActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SearchExhibitorActivity;
import jp.qualevel.procguide.jsap2014s.SearchExhibitorResultActivity;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.ExhibitorListItem;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.model.SearchExhibitorCondition;
import jp.qualevel.procguide.ui.IndexableListView;
import jp.qualevel.procguide.ui.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Exhibitor list, search, detail, bookmarks and the floor map. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorTest {

	/**
	 * The event code under which the social service counts bookmarks per exhibitor.
	 */
	private static final String EVENT = "jsap2014s";

	private Application _app;

	private ExhibitorStatusDao _statuses;

	@Before
	public void setUp() throws Exception {
		_app = Host.startWithData();
		_statuses = new ExhibitorStatusDao(_app);
	}

	/** The rows as the user sees them: "[A]" for a separator, else the exhibitor's code. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ExhibitorListItem item = (ExhibitorListItem) list.getAdapter().getItem(i);
			// A separator row carries only an initial, so its exhibitor is never read.
			rows.add(item.getInitialFlg() ? "[" + item.getInitial() + "]" : item.getExhibitor().getCode());
		}
		return rows;
	}

	private static void click(ListView list, int position) {
		// A real row view is built so that the click listener gets a view; both position and id
		// are passed as the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String exhibitorCode(Intent intent) {
		return ((Exhibitor) intent.getSerializableExtra("EXHIBITOR")).getCode();
	}

	private static void touch(View view, int action, float x, float y) {
		// The down time and the event time are both now, with no meta state; one event per call.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private Exhibitor exhibitor(String code) {
		// A new DAO is used on every call, so the exhibitor is read as currently stored.
		return new ExhibitorDao(_app).findByCode(code);
	}

	private ExhibitorActivity openDetail(Intent intent) {
		ExhibitorActivity detail = Robolectric.buildActivity(ExhibitorActivity.class, intent).setup().get();
		Host.idle();
		return detail;
	}

	private BoothActivity openMap() {
		BoothActivity map = Robolectric.buildActivity(BoothActivity.class).setup().get();
		Host.idle();
		return map;
	}

	/** A tap on a booth box of the map page: its script calls the page's native interface, on the page's thread. */
	private static Dialog tapBooth(BoothActivity map, String code) throws InterruptedException {
		WebView web = (WebView) map.findViewById(R.id.booth_map);
		// nativeIF is the name under which the activity registered its bridge with the page's
		// script.
		BoothActivity.JavascriptObj bridge = (BoothActivity.JavascriptObj) shadowOf(web).getJavascriptInterface("nativeIF");
		// The bridge is called on its own thread, as a page script would call it, and joined so
		// the call has returned. Host.idle then runs any UI work it posted, which makes the dialog
		// available.
		Thread script = new Thread(() -> bridge.onExhibitorClick(code));
		script.start();
		script.join();
		Host.idle();
		return ShadowDialog.getLatestDialog();
	}

	private void login() {
		// The test fails at once if the stub account's login is rejected.
		assertTrue(new ConfitAccountManager(_app).login("taro@example.com", "taro1234"));
	}

	private void bookmark(String code) {
		ExhibitorStatus status = new ExhibitorStatus();
		status.setExhibitorCode(code);
		status.setBookmarkFlg(ExhibitorStatus.TRUE);
		_statuses.save(status);
	}

	@Test
	public void job24_exhibitorListWithSeparatorsIndexBarAndNameFilter() {
		ExhibitorListActivity activity = Robolectric.buildActivity(ExhibitorListActivity.class).setup().get();
		Host.idle();
		IndexableListView list = (IndexableListView) activity.findViewById(R.id.exhibitor_list);
		// List order with separators: [A] at 0, E01 at 1, E04 at 2, [K] at 3, E02 at 4, [S] at 5,
		// E03 at 6.
		assertEquals(Arrays.asList("[A]", "E01", "E04", "[K]", "E02", "[S]", "E03"), rows(list));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(exhibitor("E01").getName(), ((TextView) row.findViewById(R.id.exhibitor_name)).getText().toString());

		List<Object> sections = Arrays.asList(((SectionIndexer) list.getAdapter()).getSections());
		// The index bar splits the list height evenly over the sections. A touch at the middle of
		// a section's cell, two pixels from the right edge, hits that letter.
		float cell = (float) list.getHeight() / sections.size();
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 2, (sections.indexOf("S") + 0.5f) * cell);
		// The touch on "S" selects position 5, the [S] separator.
		assertEquals(5, list.getSelectedItemPosition());
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 2, (sections.indexOf("R") + 0.5f) * cell);
		assertEquals(3, list.getSelectedItemPosition()); // no "R": the nearest group before it (K)
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 2, (sections.indexOf("R") + 0.5f) * cell);

		EditText filter = (EditText) activity.findViewById(R.id.exhibitor_search_box);
		// The filter is applied as the text changes, and only the separator of a group that still
		// has rows is kept.
		filter.setText("Asahi");
		assertEquals(Arrays.asList("[A]", "E04"), rows(list));
		click(list, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExhibitorActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("E04", exhibitorCode(detail));
		// The search word goes with the detail intent, so previous and next there stay inside the
		// filtered rows.
		assertEquals("Asahi", detail.getStringExtra("strSEARCHWORD"));
		filter.setText("");
		// Clearing the text brings back all 7 rows.
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void job25_categoryFilterDialog() {
		ActivityController<ExhibitorListActivity> controller = Robolectric.buildActivity(ExhibitorListActivity.class).setup();
		ExhibitorListActivity activity = controller.get();
		Host.idle();
		ListView list = (ListView) activity.findViewById(R.id.exhibitor_list);
		activity.findViewById(R.id.exhibitor_category_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView categories = (ListView) dialog.findViewById(R.id.category_list);
		SectionDao sections = new SectionDao(_app);
		assertEquals(Arrays.asList(sections.findByCode("C1").getName(), sections.findByCode("C2").getName(),
				sections.findByCode("C3").getName()), Arrays.asList(categories.getAdapter().getItem(0),
				categories.getAdapter().getItem(1), categories.getAdapter().getItem(2)));
		// Item 2 is C3, whose members are E04 and E03; after search the hit count of 2 is shown as
		// a toast.
		click(categories, 2);
		dialog.findViewById(R.id.search_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("[A]", "E04", "[S]", "E03"), rows(list));
		assertEquals("2" + _app.getString(R.string.msg_hitcount), ShadowToast.getTextOfLatestToast());
		click(list, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		// The chosen sections go with the detail intent, so navigation there follows the same
		// category filter.
		assertEquals(Arrays.asList("C3"), detail.getStringArrayListExtra("strEXHIBITOR_SECTIONS"));

		activity.findViewById(R.id.exhibitor_category_btn).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		ListView checks = (ListView) again.findViewById(R.id.category_list);
		assertTrue(checks.isItemChecked(2));
		// Reset unchecks every category, and a search with none checked shows the whole list
		// again.
		again.findViewById(R.id.reset_btn).performClick();
		assertFalse(checks.isItemChecked(2));
		again.findViewById(R.id.search_btn).performClick();
		assertEquals(7, list.getAdapter().getCount());

		// Back from a detail the list is whole and no category is checked, so a check made and taken
		// back filters nothing.
		activity.findViewById(R.id.exhibitor_category_btn).performClick();
		Dialog third = ShadowDialog.getLatestDialog();
		click((ListView) third.findViewById(R.id.category_list), 2);
		third.findViewById(R.id.search_btn).performClick();
		// Stopping and restarting the activity stands for returning from a detail screen.
		controller.pause().stop().restart().resume();
		assertEquals(7, list.getAdapter().getCount());
		activity.findViewById(R.id.exhibitor_category_btn).performClick();
		Dialog fourth = ShadowDialog.getLatestDialog();
		ListView reopened = (ListView) fourth.findViewById(R.id.category_list);
		assertFalse(reopened.isItemChecked(2));
		// A category checked and then unchecked again leaves no filter, so the list stays at 7
		// rows.
		click(reopened, 2);
		click(reopened, 2);
		fourth.findViewById(R.id.search_btn).performClick();
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void job26_exhibitorSearchBlankAlertResultsDetail() throws Exception {
		SearchExhibitorActivity search = Robolectric.buildActivity(SearchExhibitorActivity.class).setup().get();
		EditText booth = (EditText) search.findViewById(R.id.search_booth);
		EditText content = (EditText) search.findViewById(R.id.search_exhibitor_content);
		booth.setText("Ltd");
		// clear_btn empties the booth field. With content only spaces, both fields are blank: an
		// alert is shown and no search is started.
		search.findViewById(R.id.clear_btn).performClick();
		content.setText("  ");
		search.findViewById(R.id.search_btn).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(_app.getString(R.string.msg_keyword_blank), shadowOf(alert).getMessage());
		assertNull(shadowOf(search).getNextStartedActivity());

		booth.setText("Ltd");
		// Both fields must match; "Ltd" with "and" finds E01 and E04.
		content.setText("and");
		search.findViewById(R.id.search_btn).performClick();
		SearchExhibitorResultActivity results = Host.follow(search);
		assertEquals("2" + _app.getString(R.string.msg_hitcount), ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) results.findViewById(R.id.exhibitor_list);
		assertEquals(Arrays.asList("E01", "E04"), rows(list));
		// The results list has no separator rows, so position 1 is E04.
		click(list, 1);

		ExhibitorActivity detail = Host.follow(results);
		assertEquals("E04", exhibitorCode(detail.getIntent()));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.exhibitor)).getLastLoadDataWithBaseURL().data
				.contains(exhibitor("E04").getName()));
		assertTrue(detail.findViewById(R.id.previous_btn).isEnabled());
		assertFalse(detail.findViewById(R.id.next_btn).isEnabled()); // last of the results (E02 follows in the list)
		detail.findViewById(R.id.previous_btn).performClick();
		Intent previous = shadowOf(detail).getNextStartedActivity();
		assertEquals("E01", exhibitorCode(previous));
		// The previous intent carries the search condition, so the chain stays within the results.
		assertEquals("Ltd", ((SearchExhibitorCondition) previous.getSerializableExtra("SEARCH_CONDITION")).getBooth());
	}

	@Test
	public void job27_exhibitorDetailPreviousNextInListFilterAndBookmarkModes() throws Exception {
		ExhibitorListActivity listActivity = Robolectric.buildActivity(ExhibitorListActivity.class).setup().get();
		ListView list = (ListView) listActivity.findViewById(R.id.exhibitor_list);
		// Position 2 of the full list is E04.
		click(list, 2);
		ExhibitorActivity detail = Host.follow(listActivity);
		assertEquals("E04", exhibitorCode(detail.getIntent()));
		assertTrue(detail.findViewById(R.id.previous_btn).isEnabled());
		detail.findViewById(R.id.next_btn).performClick();
		// next finishes the current detail and starts the next one with CLEAR_TOP.
		// peekNextStartedActivity leaves the intent queued, so Host.follow can still use it.
		assertTrue(detail.isFinishing());
		Intent next = shadowOf(detail).peekNextStartedActivity();
		assertEquals("E02", exhibitorCode(next));
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		ExhibitorActivity e02 = Host.follow(detail);
		e02.findViewById(R.id.next_btn).performClick();
		ExhibitorActivity e03 = Host.follow(e02);
		assertEquals("E03", exhibitorCode(e03.getIntent()));
		assertFalse(e03.findViewById(R.id.next_btn).isEnabled());

		((EditText) listActivity.findViewById(R.id.exhibitor_search_box)).setText("Ltd");
		click(list, 1);
		ExhibitorActivity filtered = Host.follow(listActivity);
		assertEquals("E01", exhibitorCode(filtered.getIntent()));
		assertFalse(filtered.findViewById(R.id.previous_btn).isEnabled());
		filtered.findViewById(R.id.next_btn).performClick();
		ExhibitorActivity filteredNext = Host.follow(filtered);
		assertEquals("E04", exhibitorCode(filteredNext.getIntent()));
		assertFalse(filteredNext.findViewById(R.id.next_btn).isEnabled());

		bookmark("E01");
		bookmark("E03");
		ExhibitorBookmarkListActivity bookmarks = Robolectric.buildActivity(ExhibitorBookmarkListActivity.class).setup().get();
		ListView bookmarkList = (ListView) bookmarks.findViewById(R.id.bookmark_list);
		// The bookmark list has no separator rows; with E01 and E03 bookmarked, position 1 is E03.
		bookmarkList.performItemClick(null, 1, 1);
		ExhibitorActivity bookmarked = Host.follow(bookmarks);
		assertEquals("E03", exhibitorCode(bookmarked.getIntent()));
		assertTrue(((CheckBox) bookmarked.findViewById(R.id.bookmark_checkbox)).isChecked());
		assertFalse(bookmarked.findViewById(R.id.next_btn).isEnabled());
		bookmarked.findViewById(R.id.previous_btn).performClick();
		Intent previous = shadowOf(bookmarked).getNextStartedActivity();
		assertEquals("E01", exhibitorCode(previous)); // E02 and E04 are not bookmarked
		// The bookmark flag goes with the previous intent, so navigation stays among bookmarks.
		assertTrue(previous.getBooleanExtra("booleanBOOKMARK", false));

		// A price in the summary and a backslash in the name are shown as they are.
		Exhibitor priced = exhibitor("E02");
		// The changed exhibitor is never saved; it reaches the detail screen only through the
		// EXHIBITOR extra.
		priced.setSummaryJa("入場料 $5 \\ 1日");
		priced.setSummaryEn("Admission $5 \\ day");
		priced.setNameJa("A\\B $1");
		priced.setNameEn("A\\B $1");
		String page = shadowOf((WebView) openDetail(new Intent(_app, ExhibitorActivity.class).putExtra("EXHIBITOR", priced))
				.findViewById(R.id.exhibitor)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(priced.getSummary()));
		// Dollar signs and backslashes must reach the page unchanged.
		assertTrue(page.contains("A\\B $1"));
	}

	@Test
	public void job28_bookmarkExhibitorFromDetailCheckboxAndMapDialog() throws Exception {
		ExhibitorActivity detail = openDetail(new Intent(_app, ExhibitorActivity.class).putExtra("EXHIBITOR", exhibitor("E02")));
		CheckBox box = (CheckBox) detail.findViewById(R.id.bookmark_checkbox);
		// While logged out, a tap leaves the box unchecked, starts the login screen and saves
		// nothing.
		box.performClick();
		assertFalse(box.isChecked());
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(_statuses.findBookmarkCodeList().isEmpty());

		login();
		box.performClick();
		assertTrue(box.isChecked());
		assertEquals(_app.getString(R.string.msg_exhibit_bookmark_added), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("E02"), _statuses.findBookmarkCodeList());
		// The send flag is set later by background work, so it is polled rather than read once.
		assertTrue(Host.waitFor(() -> ExhibitorStatus.TRUE.equals(_statuses.findByCode("E02").getBookmarkSendFlg())));
		assertEquals(1, new ConfitSocialManager().getExhibitorCount("E02", EVENT));

		BoothActivity map = openMap();
		Dialog dialog = tapBooth(map, "E03");
		ImageButton bookmark = (ImageButton) dialog.findViewById(R.id.booth_dialog_bookmark);
		// The dialog's bookmark button shows only when logged in; in job29 it is hidden while
		// logged out.
		assertEquals(View.VISIBLE, bookmark.getVisibility());
		bookmark.performClick();
		// The tag flips between add_bookmark and remove_bookmark, tracking the current state.
		assertEquals("remove_bookmark", bookmark.getTag());
		assertEquals(Arrays.asList("E02", "E03"), _statuses.findBookmarkCodeList());
		assertTrue(Host.waitFor(() -> ExhibitorStatus.TRUE.equals(_statuses.findByCode("E03").getBookmarkSendFlg())));
		assertEquals(2, new ConfitSocialManager().getExhibitorCount("E03", EVENT));

		bookmark.performClick();
		assertEquals("add_bookmark", bookmark.getTag());
		assertEquals(Arrays.asList("E02"), _statuses.findBookmarkCodeList());
		WebView web = (WebView) map.findViewById(R.id.booth_map);
		// Removing also tells the page to recolour the booth, through a javascript: URL.
		assertEquals("javascript:removeBookmarkColor('E03')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void job29_floorMapBoothBoxesAndBoothDialog() throws Exception {
		bookmark("E03");
		BoothActivity map = openMap();
		String html = shadowOf((WebView) map.findViewById(R.id.booth_map)).getLastLoadDataWithBaseURL().data;
		// Splitting on the tile path and subtracting one counts its occurrences: 70 hall tiles.
		assertEquals(70, html.split("floor_files/hall-").length - 1);
		assertTrue(html.contains("floor_files/hall-07-10.png"));
		// E01 and E02 share one booth box; E01 is stacked on top with z-index 100 and E02 below
		// with 0.
		assertTrue(html.contains("<div id=\"exhibitor_E01\" class=\"default\" style=\"position:absolute;top:500px;"
				+ "left: 500px;width:200px;height:150px; z-index:100;\""));
		assertTrue(html.contains("<div id=\"exhibitor_E02\" class=\"default\" style=\"position:absolute;top:500px;"
				+ "left: 500px;width:200px;height:150px; z-index:0;\""));
		// A bookmarked exhibitor's box gets the bookmark class instead of default.
		assertTrue(html.contains("<div id=\"exhibitor_E03\" class=\"bookmark\""));

		Dialog dialog = tapBooth(map, "E02");
		TextView title = (TextView) dialog.findViewById(R.id.booth_dialog_title);
		View left = dialog.findViewById(R.id.left_arrow);
		View right = dialog.findViewById(R.id.right_arrow);
		assertEquals(exhibitor("E02").getName(), title.getText().toString());
		assertEquals("A-01", ((TextView) dialog.findViewById(R.id.booth_dialog_boothnumnber)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.booth_coexhibitor_label).getVisibility());
		// E02 shows only a left arrow, so it comes after E01 at the shared booth; moving left
		// shows E01, with only a right arrow.
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.booth_dialog_bookmark).getVisibility()); // logged out
		left.performClick();
		assertEquals(exhibitor("E01").getName(), title.getText().toString());
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		dialog.findViewById(R.id.booth_dialog_detail).performClick();
		assertFalse(dialog.isShowing());
		// The detail button closes the dialog and opens the exhibitor currently shown, here E01.
		assertEquals("E01", exhibitorCode(shadowOf(map).getNextStartedActivity()));

		Dialog single = tapBooth(map, "E03");
		// E03 is alone at its booth, so the co-exhibitor label and both arrows are hidden.
		assertEquals(View.INVISIBLE, single.findViewById(R.id.booth_coexhibitor_label).getVisibility());
		assertEquals(View.INVISIBLE, single.findViewById(R.id.left_arrow).getVisibility());
		assertEquals(View.INVISIBLE, single.findViewById(R.id.right_arrow).getVisibility());
		single.findViewById(R.id.dialog_cancel_btn).performClick();
		Host.idle();
		// Closing the dialog hands E03's code back to the page through initMargin.
		assertEquals("javascript:initMargin(3500,5500,'E03')",
				shadowOf((WebView) map.findViewById(R.id.booth_map)).getLastLoadedUrl());
	}

	@Test
	public void job30_locateExhibitorWithBoothWheelAndDetailBoothButton() throws Exception {
		BoothActivity map = openMap();
		map.findViewById(R.id.search_boothnumber_btn).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		Host.idle();
		WheelView wheel = (WheelView) picker.findViewById(R.id.exhibitor_items);
		assertEquals(0, wheel.getCurrentItem());
		// One row is taken as an eighth of the wheel's height, and every touch is at the wheel's
		// horizontal centre.
		float item = wheel.getHeight() / 8f;
		float x = wheel.getWidth() / 2f;
		touch(wheel, MotionEvent.ACTION_DOWN, x, wheel.getHeight() / 2f + 2 * item);
		touch(wheel, MotionEvent.ACTION_UP, x, wheel.getHeight() / 2f + 2 * item);
		assertEquals(2, wheel.getCurrentItem()); // a tap two rows below the band
		touch(wheel, MotionEvent.ACTION_DOWN, x, wheel.getHeight() / 2f);
		// The drag passes half a row plus two pixels and ends one full row below its start, moving
		// the wheel by exactly one row.
		touch(wheel, MotionEvent.ACTION_MOVE, x, wheel.getHeight() / 2f + item / 2 + 2);
		touch(wheel, MotionEvent.ACTION_MOVE, x, wheel.getHeight() / 2f + item);
		touch(wheel, MotionEvent.ACTION_UP, x, wheel.getHeight() / 2f + item);
		assertEquals(1, wheel.getCurrentItem()); // dragged down by one row
		// OK starts a new map centred on the chosen exhibitor and finishes the current one.
		picker.findViewById(R.id.dialog_ok_btn).performClick();
		Intent located = shadowOf(map).getNextStartedActivity();
		assertEquals(BoothActivity.class.getName(), located.getComponent().getClassName());
		assertEquals("E02", exhibitorCode(located)); // booth order: E01, E02 (A-01), E04 (A-02), E03 (B-01)
		assertTrue(map.isFinishing());

		ExhibitorActivity detail = openDetail(new Intent(_app, ExhibitorActivity.class).putExtra("EXHIBITOR", exhibitor("E03")));
		// The button handler is called directly with a null view; it starts the map for the
		// exhibitor shown, E03.
		detail.onBoothBtnClick(null);
		Intent booth = shadowOf(detail).getNextStartedActivity();
		assertEquals(BoothActivity.class.getName(), booth.getComponent().getClassName());
		assertEquals("E03", exhibitorCode(booth));
	}
}
