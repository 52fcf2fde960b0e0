/*
 * Reuses the grouped session-and-subject list of ScheduleListSubjectRefineActivity. It replaces
 * the layout and list id with the bookmark ones, takes the header sessions from
 * SessionDao.bookmarkSubAttachList and takes each session's subjects from SubjectDao.bookmarkList.
 */
package jp.qualevel.procguide.jsap2014s.tab;

import java.util.ArrayList;

import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.SessionDetailItem;
import jp.qualevel.procguide.model.Subject;

/**
 * Subject tab of BookmarkListActivity: the subjects marked Good (bookmarked), each group under a
 * header row for its session, listed as the schedule tab lists its subjects.
 */
public final class BookmarkListSubjectRefineActivity extends ScheduleListSubjectRefineActivity {

	@Override
	protected int getListLayout() {
		return R.layout.bookmark_list;
	}

	@Override
	protected int getListId() {
		return R.id.bookmark_list;
	}

	@Override
	protected ArrayList<SessionDetailItem> listSessions() {
		return new SessionDao(this).bookmarkSubAttachList();
	}

	@Override
	protected ArrayList<Subject> listSubjects(SubjectDao subjectDao, Long sessionId) {
		// Uses the SubjectDao the parent creates once per reload, instead of opening its own.
		return subjectDao.bookmarkList(sessionId);
	}
}
