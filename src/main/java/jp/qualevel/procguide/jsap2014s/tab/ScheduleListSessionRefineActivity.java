/*
 * Shows a list of sessions that is created empty in onCreate and refilled on every onResume from
 * listSessions, with a text in its place when none come back. Subclasses change the screen through
 * the protected hooks for layout, list id, adapter and data source; onCreate calls the first three
 * before anything is loaded. Tapping a row opens SessionActivity with that Session.
 */
package jp.qualevel.procguide.jsap2014s.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.SessionScheduleListAdapter;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.jsap2014s.CommonMenuActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SessionActivity;
import jp.qualevel.procguide.model.Session;

/**
 * Session tab of ScheduleListActivity: the sessions added to the schedule, by date and start
 * time. A row opens the session's detail screen.
 */
public class ScheduleListSessionRefineActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<Session> _adapter;
	private ListView _listView;
	private View _emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getListLayout());

		_listView = (ListView) findViewById(getListId());
		// The adapter is created once and reused; onResume only clears it and fills it again.
		_adapter = createAdapter();
		_listView.setScrollingCacheEnabled(false);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
		// Every layout returned by getListLayout needs a list_empty view, since onResume sets its
		// visibility each time.
		_emptyText = findViewById(R.id.list_empty);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume, so marks changed on the detail screens show up on return.
		ArrayList<Session> sessions = listSessions();
		_adapter.clear();
		for (Session session : sessions) {
			_adapter.add(session);
		}

		_emptyText.setVisibility(sessions.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Overridden together with getListId, which has to name a ListView in this layout.
	 */
	protected int getListLayout() {
		return R.layout.schedule_list;
	}

	protected int getListId() {
		return R.id.schedule_list;
	}

	protected ArrayAdapter<Session> createAdapter() {
		return new SessionScheduleListAdapter(this, new ArrayList<Session>());
	}

	/** The listed sessions. */
	protected ArrayList<Session> listSessions() {
		return new SessionDao(this).scheduleList();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SessionActivity.class);
		intent.putExtra("SESSION", (Session) parent.getItemAtPosition(position));
		startActivity(intent);
	}
}
