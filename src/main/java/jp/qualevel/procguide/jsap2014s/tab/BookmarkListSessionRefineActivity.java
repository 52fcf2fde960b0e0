/*
 * Reuses the list screen of ScheduleListSessionRefineActivity and swaps its hooks: the
 * bookmark_list layout and list id, a SessionBookmarkListAdapter for the rows, and
 * SessionDao.bookmarkList as the source the parent reloads on each resume. Tapping a row still
 * opens SessionActivity.
 */
package jp.qualevel.procguide.jsap2014s.tab;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.SessionBookmarkListAdapter;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.Session;

/**
 * Session tab of BookmarkListActivity: the sessions marked Good (bookmarked), listed as the
 * schedule tab lists its sessions.
 */
public final class BookmarkListSessionRefineActivity extends ScheduleListSessionRefineActivity {

	@Override
	protected int getListLayout() {
		return R.layout.bookmark_list;
	}

	@Override
	protected int getListId() {
		// Has to name a ListView inside the layout from getListLayout, because the parent looks it
		// up there.
		return R.id.bookmark_list;
	}

	@Override
	protected ArrayAdapter<Session> createAdapter() {
		return new SessionBookmarkListAdapter(this, new ArrayList<Session>());
	}

	@Override
	protected ArrayList<Session> listSessions() {
		return new SessionDao(this).bookmarkList();
	}
}
