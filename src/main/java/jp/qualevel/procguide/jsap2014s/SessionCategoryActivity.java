/*
 * Shows three refine rows (by date, by program, by category) under a custom window title. Tapping
 * a row opens SessionTabRefineActivity with that row's label string in the strREFINETYPE extra.
 * SessionTabRefineActivity compares this extra with the same string resources to choose its
 * starting tab. A separate handler opens the booth map screen.
 */
package jp.qualevel.procguide.jsap2014s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/* 
 * GuideApp 演題[カテゴリ絞込]Activityクラス
 */
public final class SessionCategoryActivity extends CommonMenuActivity implements
        View.OnClickListener {

    private LinearLayout _seminarCategoryLayout;
    private LinearLayout _seminarDateLayout;
    private LinearLayout _seminarDepLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView; the custom title layout is applied afterwards
        // with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.seminar_category);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.session_category_window_title);
        ((TextView) findViewById(R.id.window_title))
                .setText(R.string.dashboard_menu_sessionlist);

        _seminarDateLayout = (LinearLayout) findViewById(R.id.seminar_date_refine);
        _seminarDepLayout = (LinearLayout) findViewById(R.id.seminar_program_refine);
        _seminarCategoryLayout = (LinearLayout) findViewById(R.id.seminar_category_refine);

        _seminarDateLayout.setOnClickListener(this);
        _seminarDepLayout.setOnClickListener(this);
        _seminarCategoryLayout.setOnClickListener(this);

    }

    /* 会場案内ボタン押下 */
    public void onBoothBtnClick(View v) {
        // Opens SessionBoothActivity with the ACTION_VIEW action.
        Intent boothIntent = new Intent(this, SessionBoothActivity.class);
        boothIntent.setAction(Intent.ACTION_VIEW);
        startActivity(boothIntent);
    }

    public void onClick(View v) {
        // Gives the tapped row the list selector background.
        v.setBackgroundResource(android.R.drawable.list_selector_background);

        Intent intent = new Intent(this, SessionTabRefineActivity.class);

        // 押された項目に応じた絞込種別
        String refineType;
        switch (v.getId()) {
        case R.id.seminar_date_refine:
            refineType = getString(R.string.program_list_eachdate);
            break;
        case R.id.seminar_program_refine:
            refineType = getString(R.string.program_list_eachprogram);
            break;
        case R.id.seminar_category_refine:
            refineType = getString(R.string.program_list_eachcategory);
            break;
        // An unknown view id sends an empty type, which matches none of the tab labels.
        default:
            refineType = "";
            break;
        }

        intent.putExtra("strREFINETYPE", refineType);
        startActivity(intent);
    }
}
