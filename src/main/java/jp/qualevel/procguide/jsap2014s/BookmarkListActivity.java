/*
 * Builds a two-tab screen in which each tab's content is its own activity. onCreate takes the
 * title, the activity class for each tab and the tab to show first from overridable getters, so a
 * subclass can reuse the layout for other lists. Each tab header is a TabView inflated from the
 * tabwidget layout. The options menu's home item returns to TopMenuActivity.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import jp.qualevel.procguide.jsap2014s.tab.BookmarkListSessionRefineActivity;
import jp.qualevel.procguide.jsap2014s.tab.BookmarkListSubjectRefineActivity;

/**
 * Good (bookmark) list screen with two tabs, one listing sessions and one listing subjects.
 * WithdrawListActivity is the same screen over other tab contents.
 */
public class BookmarkListActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout);
		// getTitleId and the other getters are called during onCreate, so an override must not
		// depend on state set up later in the subclass.
		setTitle(getTitleId());

		TabHost tabHost = getTabHost();
		View tab1 = new TabView(this, getString(R.string.program_session));
		View tab2 = new TabView(this, getString(R.string.program_session_subject));

		// The tags only name the tabs; tabs are indexed 0 and 1 in the order they are added, and
		// that index is what getFirstTab returns.
		TabHost.TabSpec ts = tabHost.newTabSpec("TAB_1");
		ts.setIndicator(tab1);
		ts.setContent(new Intent(this, getSessionTab()));
		tabHost.addTab(ts);

		ts = tabHost.newTabSpec("TAB_2");
		ts.setIndicator(tab2);
		ts.setContent(new Intent(this, getSubjectTab()));
		tabHost.addTab(ts);

		// Must follow both addTab calls, or the index would point at a tab not yet added.
		tabHost.setCurrentTab(getFirstTab());
	}

	protected int getTitleId() {
		return R.string.dashboard_menu_bookmark;
	}

	protected Class<?> getSessionTab() {
		return BookmarkListSessionRefineActivity.class;
	}

	protected Class<?> getSubjectTab() {
		return BookmarkListSubjectRefineActivity.class;
	}

	/**
	 * The subject tab opens first, as on the schedule screen; the top menu badge counts bookmarked
	 * subjects.
	 */
	protected int getFirstTab() {
		return 1;
	}


	/** Create action bar menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.common, menu);
		return true;
	}


	/** On clicked action bar menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Same home handling as CommonMenuActivity; this class extends TabActivity instead, so
			// it carries its own copy.
			case R.id.home:
				Intent i = new Intent(this, TopMenuActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing TopMenuActivity and finishes the
				// activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * 内部クラス： タブ用ビュー
	 */
	private class TabView extends FrameLayout {
		private LayoutInflater inflater;

		public TabView(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		/**
		 * The one-argument constructor only fetches the inflater; this one then inflates tabwidget
		 * without a parent, so its root layout parameters are not applied before addView.
		 */
		public TabView(Context context, String title) {
			this(context);
			final View v = inflater.inflate(R.layout.tabwidget, null);
			final TextView tv = (TextView) v.findViewById(R.id.text);
			tv.setText(title);
			addView(v);
		}
	}

}// end class BookmarkListActivity
