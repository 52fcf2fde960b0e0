/*
 * Lists the distinct session dates and opens the session list for the tapped date. Setup happens
 * once in onCreate, and onResume clears and refills the adapter from the database, so the rows
 * follow the current data whenever the screen returns.
 */
package jp.qualevel.procguide.jsap2014s.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.SessionDateListAdapter;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.jsap2014s.CommonMenuActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SessionListActivity;

/**
 * Date tab of SessionTabRefineActivity: one row per session date ("yyyy/MM/dd"). A row opens
 * SessionListActivity for that date.
 */
public final class SessionDateRefineActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<String> _adapter;
	private ListView _listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seminar_refine_list);

		_adapter = new SessionDateListAdapter(this, new ArrayList<String>());
		_listView = (ListView) findViewById(R.id.seminar_list);
		_listView.setScrollingCacheEnabled(false);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without this clear, each resume would append every date a second time.
		_adapter.clear();
		for (String date : new SessionDao(this).uniqueDates()) {
			_adapter.add(date);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The date alone, without a place code, lists every session of that day.
		Intent intent = new Intent(this, SessionListActivity.class);
		// The adapter holds the date strings themselves, so the item at the tapped position is
		// exactly the value passed on, in the same "yyyy/MM/dd" text the DAO returned.
		intent.putExtra("strSESSION_DATE", (String) parent.getItemAtPosition(position));
		startActivity(intent);
	}
}
