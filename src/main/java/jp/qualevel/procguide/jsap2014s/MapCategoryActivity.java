/*
 * Map menu with three tappable rows, each opening a different map screen. onCreate registers the
 * activity as click listener for all three rows, and onClick picks the target screen from the
 * clicked view's id.
 */
package jp.qualevel.procguide.jsap2014s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

/**
 * マップ大分類のActivity
 * 
 */
public final class MapCategoryActivity extends CommonMenuActivity implements
		OnClickListener {

	// member1 アクセスマップのレイアウト
	private LinearLayout _accessMapLayout;

	// member2 プログラム毎のマップのレイアウト
	private LinearLayout _programMapLayout;

	// member3 ブースマップのレイアウト
	private LinearLayout _boothLayout;

	/**
	 * 画面作成
	 * 
	 * @param savedInstanceState
	 *            状態保存用Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_category);
		setTitle(getString(R.string.dashboard_sec_eventinfo));
		_accessMapLayout = (LinearLayout) findViewById(R.id.access_map);
		_programMapLayout = (LinearLayout) findViewById(R.id.program_map);
		_boothLayout = (LinearLayout) findViewById(R.id.booth);
		// All three rows share one listener; onClick tells them apart by view id.
		_accessMapLayout.setOnClickListener(this);
		_programMapLayout.setOnClickListener(this);
		_boothLayout.setOnClickListener(this);
	}

	/**
	 * クリック時のイベント処理。制御先を振り分ける。
	 * 
	 * @param v
	 *            ビュー
	 */
	@Override
	public void onClick(View v) {

		// Applies the system list selector to the tapped row for pressed feedback.
		v.setBackgroundResource(android.R.drawable.list_selector_background);
		Intent intent = null;

		switch (v.getId()) {

		// アクセスマップ
		case R.id.access_map:
			intent = new Intent(this, AccessMapActivity.class);
			break;

		// プログラム毎のマップ
		case R.id.program_map:
			intent = new Intent(this, SessionBoothActivity.class);
			break;

		// ブースマップ
		case R.id.booth:
			intent = new Intent(this, BoothActivity.class);
			// Only the booth screen receives this extra, set to true.
			intent.putExtra("FROMFLG", true);
			break;

		default:
			break;
		}

		startActivity(intent);
	}
}
