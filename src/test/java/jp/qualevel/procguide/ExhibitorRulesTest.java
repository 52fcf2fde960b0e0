/*
 * Checks the ExhibitorDao and ExhibitorStatusDao queries directly against the sample data that
 * Host.startWithData loads, without any screen. Previous and next lookups walk the fixed list
 * order and skip exhibitors that fail the word filter, the section filter or the bookmark flag.
 * The list and search queries return their matches in that same order. Bookmark state lives in
 * ExhibitorStatus rows keyed by exhibitor code and written through saveStatus, so each test sets
 * up its own bookmarks.
 */
package jp.qualevel.procguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.model.SearchExhibitorCondition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The queries the exhibitor screens rest on. The sample list order is A: E01, E04; K: E02; S: E03
 * (sections E01 C1,C2; E02 C2; E03 C3; E04 C1,C3).
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorRulesTest {

	/**
	 * An empty section list means no section filter: with it, "Asahi Ltd" still finds E04 among
	 * all sections.
	 */
	private static final ArrayList<String> NO_SECTIONS = new ArrayList<String>();

	private ExhibitorDao _dao;

	private ExhibitorStatusDao _statuses;

	private Exhibitor _e01;
	private Exhibitor _e03;
	private Exhibitor _e04;

	@Before
	public void setUp() throws Exception {
		Application app = Host.startWithData();
		_dao = new ExhibitorDao(app);
		_statuses = new ExhibitorStatusDao(app);
		// E01, E03 and E04 are loaded fresh in every test as starting points for the previous and
		// next lookups.
		_e01 = _dao.findByCode("E01");
		_e03 = _dao.findByCode("E03");
		_e04 = _dao.findByCode("E04");
	}

	private static String code(Exhibitor exhibitor) {
		// A null result maps to a null code, so assertEquals prints a readable code and a missing
		// neighbour still compares as null.
		return exhibitor == null ? null : exhibitor.getCode();
	}

	private static List<String> codes(List<Exhibitor> exhibitors) {
		List<String> codes = new ArrayList<String>();
		for (Exhibitor exhibitor : exhibitors) {
			codes.add(exhibitor.getCode());
		}
		return codes;
	}

	private static ArrayList<String> sections(String... codes) {
		return new ArrayList<String>(Arrays.asList(codes));
	}

	private void saveStatus(String code, Integer bookmark) {
		ExhibitorStatus status = new ExhibitorStatus();
		status.setExhibitorCode(code);
		status.setBookmarkFlg(bookmark);
		_statuses.save(status);
	}

	private static SearchExhibitorCondition condition(String booth, String content) {
		SearchExhibitorCondition condition = new SearchExhibitorCondition();
		condition.setBooth(booth);
		condition.setExhibitorContent(content);
		return condition;
	}

	@Test
	public void rules_previousNextInFilterAndBookmarkModes() {
		// From E01, next with the words "Ltd Photonics" is E04, which matches both words; going
		// back from E04 gives null because E01 fails one of them.
		assertEquals("E04", code(_dao.findNextFilterExhibitor(_e01, "Ltd Photonics", null, NO_SECTIONS)));
		assertNull(_dao.findPreviousFilterExhibitor(_e04, "Ltd Photonics", null, NO_SECTIONS)); // every word must match
		assertEquals("E03", code(_dao.findNextFilterExhibitor(_e01, "さくら", null, NO_SECTIONS))); // the reading
		assertEquals("E02", code(_dao.findNextFilterExhibitor(_e01, null, null, sections("C2"))));
		// From E04, next within C3 skips E02, which has only C2, and lands on E03; nothing before
		// E04 has C3, so previous is null.
		assertEquals("E03", code(_dao.findNextFilterExhibitor(_e04, null, null, sections("C3"))));
		assertNull(_dao.findPreviousFilterExhibitor(_e04, null, null, sections("C3")));
		// Going back from E03 within C2 or C3, E02 comes first and has C2 but no "o", so it is
		// skipped and E04 is returned.
		assertEquals("E04", code(_dao.findPreviousFilterExhibitor(_e03, "o", null, sections("C2", "C3")))); // E02 lacks "o"

		assertNull(_dao.findNextBookmarkExhibitor(_e01, null)); // no bookmarks at all
		saveStatus("E03", ExhibitorStatus.TRUE);
		saveStatus("E01", ExhibitorStatus.TRUE);
		saveStatus("E04", ExhibitorStatus.FALSE);
		// From E01, E04 is skipped because its flag is FALSE and E02 is skipped because it has no
		// status row, so E03 comes next.
		assertEquals("E03", code(_dao.findNextBookmarkExhibitor(_e01, null)));
		assertEquals("E01", code(_dao.findPreviousBookmarkExhibitor(_e03, null)));
		assertNull(_dao.findNextBookmarkExhibitor(_e03, null));
	}

	@Test
	public void rules_sectionFiltersAndSearchConditions() {
		assertEquals(Arrays.asList("E01", "E04"), codes(_dao.listRefineBySearchWord("", null, sections("C1"))));
		assertEquals(Arrays.asList("E01", "E02"), codes(_dao.listRefineBySearchWord("", null, sections("C2"))));
		// Choosing C1 and C3 gives the union in list order, with E04 listed once even though it is
		// in both sections.
		assertEquals(Arrays.asList("E01", "E04", "E03"), codes(_dao.listRefineBySearchWord("", null, sections("C1", "C3"))));
		assertEquals(Arrays.asList("E01"), codes(_dao.listRefineBySearchWord("ltd", null, sections("C2"))));
		assertEquals(Arrays.asList("E04"), codes(_dao.listRefineBySearchWord("Asahi Ltd", null, NO_SECTIONS)));
		// A null search word applies no word filter, so only the C3 section decides the result.
		assertEquals(Arrays.asList("E04", "E03"), codes(_dao.listRefineBySearchWordAndSection(null, null, sections("C3"))));
		assertEquals(Arrays.asList("E02"), codes(_dao.listRefineBySearchWordAndSection("laser", null, sections("C2"))));

		// search matches the booth field and the content field; a blank or whitespace-only field
		// is ignored, as the " " and "  " cases below show.
		assertEquals(Arrays.asList("E02"), codes(_dao.search(condition("Kawasaki", ""))));
		assertEquals(Arrays.asList("E03"), codes(_dao.search(condition("", "Crystal"))));
		assertEquals(Arrays.asList("E01"), codes(_dao.search(condition(" ", "レンズ")))); // Japanese summary
		assertEquals(Arrays.asList("E04"), codes(_dao.search(condition("Ltd", "Photo")))); // both must hold
		assertEquals(Arrays.asList("E01", "E04"), codes(_dao.search(condition("Ltd", "  "))));
	}

	@Test
	public void rules_exhibitorBookmarkCodeList() {
		saveStatus("E03", ExhibitorStatus.FALSE);
		saveStatus("E01", ExhibitorStatus.TRUE);
		saveStatus("E02", ExhibitorStatus.TRUE);
		// A null flag is not a bookmark: E04 appears in neither the code list nor the count.
		saveStatus("E04", null);
		assertEquals(Arrays.asList("E01", "E02"), _statuses.findBookmarkCodeList());
		assertEquals(2, _statuses.getBookmarkCount());
		assertEquals(Arrays.asList("E01", "E02"), codes(_dao.bookmarkList())); // in list order

		// Saving a status for E01 again overwrites its earlier flag, so E01 drops out of both
		// lists instead of appearing twice.
		saveStatus("E01", ExhibitorStatus.FALSE); // the same row again
		assertEquals(Arrays.asList("E02"), _statuses.findBookmarkCodeList());
		assertEquals(Arrays.asList("E02"), codes(_dao.bookmarkList()));
	}
}
