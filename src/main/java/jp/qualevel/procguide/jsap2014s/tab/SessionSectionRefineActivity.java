/*
 * Builds a grouped list of small sections with a separator row above each run of sessions that
 * share a large section, and opens the session list for a tapped small section. onResume rebuilds
 * all rows from the database each time and uses preSection1 to remember the last large section
 * seen, which decides when a separator is due. Separator rows and section rows share the
 * SessionListItem type. Only section rows carry a Session, and onItemClick uses that to tell them
 * apart.
 */
package jp.qualevel.procguide.jsap2014s.tab;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.SessionSection2ListAdapter;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.jsap2014s.CommonMenuActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SessionListActivity;
import jp.qualevel.procguide.model.Session;
import jp.qualevel.procguide.model.SessionListItem;
import jp.qualevel.procguide.util.StringUtils;

/**
 * Section tab of SessionTabRefineActivity: the small sections under a header for each large
 * section. A row opens SessionListActivity for that small section.
 */
public final class SessionSectionRefineActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<SessionListItem> _adapter;
	private ListView _listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seminar_refine_list);

		_adapter = new SessionSection2ListAdapter(this, new ArrayList<SessionListItem>());
		_listView = (ListView) findViewById(R.id.seminar_list);
		_listView.setScrollingCacheEnabled(false);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		_adapter.clear();
		// Starts as null, so the first session whose large section is set differs from it and gets
		// a header.
		String preSection1 = null;
		SessionListItem listItem;
		// uniqueSmallDeps is ordered by large section first, so a header is added whenever the
		// large section changes. Sessions without a small section name no section to refine by.
		for (Session session : new SessionDao(this).uniqueSmallDeps()) {
			if (StringUtils.isBlank(session.getSection2())) {
				continue;
			}
			// Example: large sections A, A, B give header A, two rows, header B, one row. A blank
			// large section still updates preSection1 but adds no header, so its rows follow the
			// previous group with no separator.
			if (!TextUtils.equals(preSection1, session.getSection1())) {
				preSection1 = session.getSection1();
				if (!StringUtils.isBlank(preSection1)) {
					listItem = new SessionListItem();
					listItem.setSepFlg(true);
					listItem.setSepItem(preSection1);
					_adapter.add(listItem);
				}
			}

			// Every session that passed the blank check gets its own row, whether or not a header
			// was just added.
			listItem = new SessionListItem();
			listItem.setSession(session);
			_adapter.add(listItem);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SessionListItem listItem = (SessionListItem) parent.getItemAtPosition(position);

		// Header rows carry no session, so tapping them does nothing.
		if (listItem.getSession() != null) {
			Intent intent = new Intent(this, SessionListActivity.class);
			// Only the small section name goes into the intent; the large section it sat under is
			// not passed.
			intent.putExtra("strSESSION_SECTION2", listItem.getSession().getSection2());
			startActivity(intent);
		}
	}
}
