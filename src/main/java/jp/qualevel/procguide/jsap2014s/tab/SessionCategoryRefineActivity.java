/*
 * Shows the session categories as a list and opens the session list for the one tapped. onCreate
 * wires up the layout, adapter and click listener once. onResume refills the adapter from the
 * database each time the screen is shown, so the list stays empty until the first resume. A tap
 * reads the category back from the adapter by position and passes its code and name as extras.
 */
package jp.qualevel.procguide.jsap2014s.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.SessionCategoryListAdapter;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.jsap2014s.CommonMenuActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SessionListActivity;
import jp.qualevel.procguide.model.SessionCategory;

/**
 * Category tab of SessionTabRefineActivity: one row per session category. A row opens
 * SessionListActivity for that category.
 */
public final class SessionCategoryRefineActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<SessionCategory> _adapter;
	private ListView _listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seminar_refine_list);

		_adapter = new SessionCategoryListAdapter(this, new ArrayList<SessionCategory>());
		_listView = (ListView) findViewById(R.id.seminar_list);
		_listView.setScrollingCacheEnabled(false);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing first stops repeated resumes from appending the same categories again.
		_adapter.clear();
		// A new SessionDao is created on every resume, and this loop keeps the order
		// uniqueCategories returns.
		for (SessionCategory category : new SessionDao(this).uniqueCategories()) {
			_adapter.add(category);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast holds because onResume only ever adds SessionCategory objects to the adapter.
		SessionCategory category = (SessionCategory) parent.getItemAtPosition(position);

		// The code key keeps the "srt" spelling that SessionListActivity reads.
		Intent intent = new Intent(this, SessionListActivity.class);
		intent.putExtra("srtSESSION_CATEGORY_CODE", category.getCode());
		intent.putExtra("strSESSION_CATEGORY", category.getName());
		startActivity(intent);
	}
}
