/*
 * Builds the withdrawn-session list. It loads the withdrawn sessions, sorts them, and reads from
 * the user database which session codes are bookmarked or scheduled. It then fills the adapter
 * with a date separator row before each new date, followed by one row per session. All of this
 * runs again on every resume, which also switches the empty message on or off. Tapping a session
 * row passes the whole Session object to the detail screen.
 */
package jp.qualevel.procguide.jsap2014s.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.qualevel.procguide.adapter.WithdrawSessionListAdapter;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SessionStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.jsap2014s.CommonMenuActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionListItem;
import jp.qualevel.procguide.util.DateUtils;

/**
 * Session tab of WithdrawListActivity: the withdrawn sessions (ZWITHDRAW_FLG 1) under a header for
 * each date, with their bookmark and schedule marks. A session row opens its detail screen.
 */
public final class WithdrawListSessionRefineActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<SessionListItem> _adapter;
	private ListView _listView;
	/**
	 * Shown in place of rows when no withdrawn sessions come back.
	 */
	private View _emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_list);

		_adapter = new WithdrawSessionListAdapter(this, new ArrayList<SessionListItem>());
		_listView = (ListView) findViewById(R.id.withdraw_list);
		_listView.setScrollingCacheEnabled(false);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
		_emptyText = findViewById(R.id.list_empty);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ArrayList<Session> sessions = new SessionDao(this).getWithdrawList(true);
		// The withdraw list comes unordered; the date headers below need the sessions grouped by
		// date, so they are sorted by date and start time ("yyyy/MM/dd", "HH:mm").
		Collections.sort(sessions, new Comparator<Session>() {
			public int compare(Session s1, Session s2) {
				// Plain string comparison gives time order because the zero-padded fixed-width
				// formats sort the same as text, e.g. "2014/05/09" before "2014/05/10" and "09:30"
				// before "10:00".
				int result = s1.getDate().compareTo(s2.getDate());
				return result != 0 ? result : s1.getStartTime().compareTo(s2.getStartTime());
			}
		});

		// Bookmark and schedule marks come from the UserDb database, and each code list is read
		// once per resume, not once per session.
		SessionStatusDao dao = new SessionStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
		ArrayList<String> bookmarkCodeList = dao.findBookmarkCodeList();
		ArrayList<String> scheduleCodeList = dao.findScheduleCodeList();

		// Rebuilt on every resume, so marks changed on the detail screens show up on return.
		_adapter.clear();
		// Starts as an empty string so equals can be called on it, and the first non-empty date
		// always opens a header.
		String preStrDate = "";
		SessionListItem listItem;
		for (Session session : sessions) {
			if (!preStrDate.equals(session.getDate())) {
				listItem = new SessionListItem();
				listItem.setSepFlg(true);
				// The stored "yyyy/MM/dd" text is parsed back into a Date so that
				// DateUtils.getScreenDate can format the header label.
				Date date = DateUtils.string2Date(session.getDate(), "yyyy/MM/dd");
				listItem.setSepItem(DateUtils.getScreenDate(date));
				_adapter.add(listItem);

				preStrDate = session.getDate();
			}

			listItem = new SessionListItem();
			listItem.setSession(session);
			// contains scans the list once per session, so the work grows with sessions times
			// codes; e.g. 50 sessions and 20 bookmarks make up to 1,000 string checks.
			listItem.setBookmarkFlg(bookmarkCodeList.contains(session.getCode()));
			listItem.setScheduleFlg(scheduleCodeList.contains(session.getCode()));
			_adapter.add(listItem);
		}

		// Headers are only added together with sessions, so the session count alone decides
		// whether the list is empty.
		_emptyText.setVisibility(sessions.size() == 0 ? View.VISIBLE : View.GONE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SessionListItem listItem = (SessionListItem) parent.getItemAtPosition(position);

		// Date separator rows carry no session, so tapping them does nothing.
		if (listItem.getSession() != null) {
			Intent intent = new Intent(this, SessionActivity.class);
			// putExtra accepts the Session only because it is Serializable or Parcelable, and the
			// detail screen receives that object rather than a code to look up.
			intent.putExtra("SESSION", listItem.getSession());
			startActivity(intent);
		}
	}
}
