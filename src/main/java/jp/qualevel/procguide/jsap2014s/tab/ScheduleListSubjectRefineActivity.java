/*
 * Shows one flat list that mixes session header rows and subject rows; it is created empty in
 * onCreate and rebuilt on every onResume. For each session from listSessions it adds that
 * session's item marked as a header, then one item for each subject from listSubjects. Each
 * subject item carries bookmark and schedule flags looked up from the user database. Subclasses
 * swap the layout, the list id and the two data sources through the protected hooks. Taps on
 * subject rows open SubjectActivity, and taps on header rows are ignored.
 */
package jp.qualevel.procguide.jsap2014s.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.SubjectListAdapter;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.jsap2014s.CommonMenuActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SubjectActivity;
import jp.qualevel.procguide.model.SessionDetailItem;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectListItem;

/**
 * Subject tab of ScheduleListActivity: the subjects added to the schedule, each group under a
 * header row for its session. A subject row opens the subject's detail screen.
 */
public class ScheduleListSubjectRefineActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<SessionDetailItem> _adapter;
	private ListView _listView;
	private View _emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getListLayout());

		_listView = (ListView) findViewById(getListId());
		// The adapter is not a hook, so subclasses keep SubjectListAdapter and change only what is
		// loaded into it.
		_adapter = new SubjectListAdapter(this, new ArrayList<SessionDetailItem>());
		_listView.setScrollingCacheEnabled(false);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
		_emptyText = findViewById(R.id.list_empty);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both code lists are read once per resume rather than queried for each subject; each
		// contains check below then scans a list in memory.
		SubjectStatusDao statusDao = new SubjectStatusDao(this, ConfitDatabaseOpenHelper.DbType.UserDb);
		ArrayList<String> bookmarkList = statusDao.findBookmarkCodeList();
		ArrayList<String> scheduleList = statusDao.findScheduleCodeList();

		// Rebuilt on every resume, so marks changed on the detail screens show up on return. Each
		// session that holds a listed subject becomes a header row (its session and place as the
		// header needs them), followed by its listed subjects.
		_adapter.clear();
		// One SubjectDao serves the subject query of every session in this pass.
		SubjectDao subjectDao = new SubjectDao(this);
		for (SessionDetailItem sessionItem : listSessions()) {
			// The flag marks this item as a header row, and onItemClick relies on it to ignore
			// taps on such rows.
			sessionItem.setSwichFlg(true);
			_adapter.add(sessionItem);

			for (Subject subject : listSubjects(subjectDao, sessionItem.getSession().getId())) {
				SubjectListItem subjectItem = new SubjectListItem();
				subjectItem.setSeminarDetail(subject);
				// Both flags are matched by subject code; for example, a code found only in
				// scheduleList gives bookmark false and schedule true.
				subjectItem.setBookmarkFlg(bookmarkList.contains(subject.getCode()));
				subjectItem.setScheduleFlg(scheduleList.contains(subject.getCode()));

				// Subject rows are wrapped in a new SessionDetailItem whose flag is not set here,
				// which onItemClick treats as a subject row.
				SessionDetailItem item = new SessionDetailItem();
				item.setSubjectItem(subjectItem);
				_adapter.add(item);
			}
		}

		// The count includes header rows, so the text shows only when no session came back; a
		// session whose subject query is empty still adds its header row.
		_emptyText.setVisibility(_adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	protected int getListLayout() {
		return R.layout.schedule_list;
	}

	protected int getListId() {
		return R.id.schedule_list;
	}

	/** The sessions that hold a listed subject. */
	protected ArrayList<SessionDetailItem> listSessions() {
		return new SessionDao(this).scheduleSubAttachList();
	}

	/** The listed subjects of one session. */
	protected ArrayList<Subject> listSubjects(SubjectDao subjectDao, Long sessionId) {
		return subjectDao.scheduleList(sessionId);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SessionDetailItem item = (SessionDetailItem) parent.getItemAtPosition(position);

		// Session header rows do nothing; only subject rows open a detail screen.
		if (!item.isSwichFlg()) {
			Intent intent = new Intent(this, SubjectActivity.class);
			// Only the Subject is passed on, not the bookmark and schedule flags computed for its
			// row.
			intent.putExtra("SUBJECT", item.getSubjectItem().getSeminarDetail());
			startActivity(intent);
		}
	}
}
