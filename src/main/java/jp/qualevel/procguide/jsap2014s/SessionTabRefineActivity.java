/*
 * Hosts three refine screens as tabs. Each tab is an activity started by intent and labelled with
 * a TabView inflated from R.layout.tabwidget. The strREFINETYPE extra is a label string sent by
 * SessionCategoryActivity; comparing it with the same string resources chooses the first tab
 * shown. The options menu adds a home item that returns to TopMenuActivity.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import jp.qualevel.procguide.jsap2014s.tab.SessionCategoryRefineActivity;
import jp.qualevel.procguide.jsap2014s.tab.SessionDateRefineActivity;
import jp.qualevel.procguide.jsap2014s.tab.SessionSectionRefineActivity;

public class SessionTabRefineActivity extends TabActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout);
        setTitle(R.string.dashboard_menu_sessionlist);

        Intent launchIntent = getIntent();

        TabHost tabHost = getTabHost(); // The activity TabHost
        View tab1_view = new TabView(this,
                getString(R.string.program_list_eachprogram)); // PROGRAM
        View tab2_view = new TabView(this,
                getString(R.string.program_list_eachdate)); // DATE
        View tab3_view = new TabView(this,
                getString(R.string.program_list_eachcategory)); // CATEGORY

        // Tabs are added only when a launch intent exists; otherwise tab 0 is requested on a host
        // with no tabs.
        if (launchIntent != null) {
            // Added first, so index 0 is SessionSectionRefineActivity under the CATEGORY label
            // view.
            TabSpec tab3_spec = tabHost.newTabSpec("TAB_3");
            tab3_spec.setIndicator(tab3_view);
            Intent intent3 = new Intent(this, SessionSectionRefineActivity.class);
            tab3_spec.setContent(intent3);
            tabHost.addTab(tab3_spec);

            // Index 1 is SessionCategoryRefineActivity under the PROGRAM label.
            TabSpec tab1_spec = tabHost.newTabSpec("TAB_1");
            tab1_spec.setIndicator(tab1_view);
            Intent intent1 = new Intent(this, SessionCategoryRefineActivity.class);
            tab1_spec.setContent(intent1);
            tabHost.addTab(tab1_spec);

            // Tab 2 spec
            TabSpec tab2_spec = tabHost.newTabSpec("TAB_2");
            tab2_spec.setIndicator(tab2_view);
            Intent intent2 = new Intent(this, SessionDateRefineActivity.class);
            tab2_spec.setContent(intent2);
            tabHost.addTab(tab2_spec);

            String refine_type = launchIntent.getStringExtra("strREFINETYPE");

            // Indices follow the add order above: DATE label to 2, PROGRAM to 1, CATEGORY to 0. A
            // type matching none, such as the empty string, leaves the first added tab current.
            if (refine_type.equals(getString(R.string.program_list_eachdate))) {
                tabHost.setCurrentTab(2);
            } else if (refine_type.equals(getString(R.string.program_list_eachprogram))) {
                tabHost.setCurrentTab(1);
            } else if (refine_type.equals(getString(R.string.program_list_eachcategory))) {
                tabHost.setCurrentTab(0);
            }
        } else {
            tabHost.setCurrentTab(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent homeIntent;

        switch (item.getItemId()) {
        case R.id.home:
            homeIntent = new Intent(this, TopMenuActivity.class);
            // CLEAR_TOP finishes the activities above an existing TopMenuActivity instead of
            // stacking a new one.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            break;
        }
        // The superclass is always called after the home case, so its result is what is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tab indicator: a FrameLayout holding the inflated tabwidget layout, with its text view set
     * to the tab title.
     */
    private class TabView extends FrameLayout {
        private LayoutInflater inflater;

        public TabView(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        public TabView(Context context, String title) {
            this(context);

            // Inflated without a parent, then added as this frame's only child.
            View v = inflater.inflate(R.layout.tabwidget, null);
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setText(title);
            addView(v);
        }
    }

}
