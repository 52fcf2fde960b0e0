/*
 * Fills a flat list of withdrawn subjects and marks each one by whether its code appears in the
 * user database's bookmark and schedule code lists. onResume reloads everything each time, and the
 * empty message shows only when no withdrawn subjects come back. Unlike the session tab, there are
 * no separator rows and no sorting, so rows keep the order getWithdrawList returns and every row
 * can be tapped.
 */
package jp.qualevel.procguide.jsap2014s.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.WithdrawSubjectListAdapter;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.jsap2014s.CommonMenuActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SubjectActivity;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectListItem;

/**
 * Subject tab of WithdrawListActivity: the withdrawn subjects (ZWITHDRAW_FLG 1) with their
 * bookmark and schedule marks. A row opens the subject's detail screen.
 */
public final class WithdrawListSubjectRefineActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<SubjectListItem> _adapter;
	private ListView _listView;
	/**
	 * The view shown in place of rows when the withdraw list is empty.
	 */
	private View _emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_list);

		_adapter = new WithdrawSubjectListAdapter(this, new ArrayList<SubjectListItem>());
		_listView = (ListView) findViewById(R.id.withdraw_list);
		_listView.setScrollingCacheEnabled(false);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
		_emptyText = findViewById(R.id.list_empty);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ArrayList<Subject> subjects = new SubjectDao(this).getWithdrawList(true);

		// One SubjectStatusDao serves both lookups, and each list is read once per resume rather
		// than once per subject.
		SubjectStatusDao statusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
		ArrayList<String> bookmarkList = statusDao.findBookmarkCodeList();
		ArrayList<String> scheduleList = statusDao.findScheduleCodeList();

		// Rebuilt on every resume, so marks changed on the detail screens show up on return.
		_adapter.clear();
		for (Subject subject : subjects) {
			SubjectListItem item = new SubjectListItem();
			item.setSeminarDetail(subject);
			// A subject counts as marked only when its code is in the list, so a code with no
			// status entry shows as unmarked.
			item.setBookmarkFlg(bookmarkList.contains(subject.getCode()));
			item.setScheduleFlg(scheduleList.contains(subject.getCode()));
			_adapter.add(item);
		}

		_emptyText.setVisibility(subjects.size() == 0 ? View.VISIBLE : View.GONE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row holds a subject, so no separator check is needed before opening the detail
		// screen.
		SubjectListItem item = (SubjectListItem) parent.getItemAtPosition(position);

		Intent intent = new Intent(this, SubjectActivity.class);
		// The whole Subject is passed, so the detail screen receives the object exactly as it was
		// loaded here.
		intent.putExtra("SUBJECT", item.getSeminarDetail());
		startActivity(intent);
	}
}
