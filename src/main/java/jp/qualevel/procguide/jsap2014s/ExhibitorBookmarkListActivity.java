/*
 * Shows the bookmarked exhibitors in a list that is created empty in onCreate and refilled from
 * ExhibitorDao.bookmarkList on every onResume. A text replaces the list when nothing is
 * bookmarked. Tapping a row passes the chosen Exhibitor and a bookmark flag to ExhibitorActivity.
 */
package jp.qualevel.procguide.jsap2014s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.ExhibitorBookmarkListAdapter;
import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.model.Exhibitor;

/**
 * Lists the bookmarked exhibitors. A row opens the exhibitor's detail screen, where previous and
 * next walk through the bookmarked exhibitors only.
 */
public final class ExhibitorBookmarkListActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<Exhibitor> _adapter;
	private ListView _listView;
	private View _emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exhi_bookmark_list);
		setTitle(R.string.dashboard_menu_exhibit_bookmark);

		_listView = (ListView) findViewById(R.id.bookmark_list);
		// Starts with an empty list; rows are added only in onResume, which always runs after
		// onCreate.
		_adapter = new ExhibitorBookmarkListAdapter(this, new ArrayList<Exhibitor>());
		_listView.setScrollingCacheEnabled(false);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
		_emptyText = findViewById(R.id.list_empty);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume, so bookmarks changed on the detail screen show up on return.
		ArrayList<Exhibitor> exhibitors = new ExhibitorDao(this).bookmarkList();
		// Clearing first keeps a second resume from adding each exhibitor twice.
		_adapter.clear();
		for (Exhibitor exhibitor : exhibitors) {
			_adapter.add(exhibitor);
		}

		// The count comes from the freshly loaded list, so the text shows exactly when no bookmark
		// exists; GONE also frees the space the text would take.
		_emptyText.setVisibility(exhibitors.size() == 0 ? View.VISIBLE : View.GONE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ExhibitorActivity.class);
		intent.putExtra("EXHIBITOR", (Exhibitor) parent.getItemAtPosition(position));
		// ExhibitorActivity then pages through the bookmarked exhibitors only.
		intent.putExtra("booleanBOOKMARK", true);
		startActivity(intent);
	}
}
