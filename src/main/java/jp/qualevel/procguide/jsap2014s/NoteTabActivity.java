/*
 * Shows the notes screen as two tabs that each host NoteListActivity, told apart only by the
 * intNOTE_TARGET extra (0 for the first tab, 2 for the second), and opens on the tab chosen by the
 * same extra on the launch intent. The action bar menu leads back to TopMenuActivity.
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

import jp.qualevel.procguide.jsap2014s.tab.NoteListActivity;

public class NoteTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout);

		setTitle(R.string.dashboard_menu_note);

		Intent launchIntent = getIntent();

		TabHost tabHost = getTabHost();

    	View tab1 = new TabView(this,getString(R.string.program_session));
    	View tab2 = new TabView(this,getString(R.string.program_session_subject));

        if(launchIntent != null){
			TabHost.TabSpec ts = tabHost.newTabSpec("TAB_1");
			ts.setIndicator(tab1);
			Intent intent = new Intent(this, NoteListActivity.class);
			// Each tab starts its own NoteListActivity, and this value tells it which notes to
			// list. The launch intent uses the same numbers to pick the tab.
			intent.putExtra("intNOTE_TARGET", 0);
			ts.setContent(intent);
			tabHost.addTab(ts);

			ts = tabHost.newTabSpec("TAB_2");
			ts.setIndicator(tab2);
			intent = new Intent(this, NoteListActivity.class);
			intent.putExtra("intNOTE_TARGET", 2);
			ts.setContent(intent);
			tabHost.addTab(ts);

			//Get intNOTE_TARGET: selects the initial tab
			int intNOTE_TARGET = launchIntent.getIntExtra("intNOTE_TARGET", 2);

			// Only 0 opens the first tab. Any other value, including the default 2 used when the
			// extra is absent, opens the second.
			if (intNOTE_TARGET==0){
				tabHost.setCurrentTab(0);
			} else {
				tabHost.setCurrentTab(1);
			}
        } else {
			tabHost.setCurrentTab(1);
		}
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
		case R.id.home:
			Intent i = new Intent(this, TopMenuActivity.class);
			// CLEAR_TOP returns to a TopMenuActivity already in the task and closes the screens
			// above it.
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
         * Inflates tabwidget, writes the title into its text view and adds it as this frame's
         * child, so the tab indicator shows that title.
         */
        public TabView(Context context, String title) {
            this(context);
            final View v = inflater.inflate(R.layout.tabwidget, null);
            final TextView tv = (TextView)v.findViewById(R.id.text);
            tv.setText(title);
            addView(v);
        }
    }
}
