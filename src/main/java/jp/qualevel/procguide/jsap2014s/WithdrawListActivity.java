/*
 * Fills in the hooks of BookmarkListActivity for the withdrawn-presentation list: its title, the
 * session and subject tab activities, and 0 as the first tab.
 */
package jp.qualevel.procguide.jsap2014s;

import jp.qualevel.procguide.jsap2014s.tab.WithdrawListSessionRefineActivity;
import jp.qualevel.procguide.jsap2014s.tab.WithdrawListSubjectRefineActivity;

/**
 * Withdrawn (cancelled) presentations screen with two tabs, one listing sessions and one listing
 * subjects, laid out as the Good list screen.
 */
public final class WithdrawListActivity extends BookmarkListActivity {

	@Override
	protected int getTitleId() {
		return R.string.dashboard_menu_withdraw;
	}

	@Override
	protected Class<?> getSessionTab() {
		return WithdrawListSessionRefineActivity.class;
	}

	@Override
	protected Class<?> getSubjectTab() {
		return WithdrawListSubjectRefineActivity.class;
	}

	@Override
	protected int getFirstTab() {
		return 0;
	}
}
