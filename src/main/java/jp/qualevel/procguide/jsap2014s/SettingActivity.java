/*
 * Builds the settings screen: login and logout rows, font size buttons, a device calendar picker
 * with alarm choices, and links opened in a browser. onCreate routes every button to the single
 * onClick switch and fills the font, calendar and notification controls from GlobalPreferences
 * once. onResume refreshes the account rows, which may start UserInfoTask to load the name and
 * picture off the UI thread. Every choice is written straight back to GlobalPreferences when it is
 * made, with no separate save step. _calendarIds and _calendarPosition are shared by setupCalendar
 * and its spinner listener, and are indexed in step with the spinner's entries.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.model.ConfitUserInfo;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StringUtils;

/**
 * 設定画面
 */
public class SettingActivity extends CommonMenuActivity implements OnClickListener {

	/** 端末カレンダーのID（先頭は「選択しない」の空文字） */
	private ArrayList<String> _calendarIds = new ArrayList<String>();

	/** 表示中のカレンダーの位置 */
	private int _calendarPosition;

	/**
	 * アカウント情報取得Task
	 */
	private class UserInfoTask extends AsyncTask<Void, Void, ConfitUserInfo> {
		@Override
		protected ConfitUserInfo doInBackground(Void... params) {
			// Runs on a worker thread; its result, possibly null, is handed to onPostExecute on
			// the UI thread.
			return new ConfitAccountManager(SettingActivity.this).getUserInfo();
		}

		@Override
		protected void onPostExecute(ConfitUserInfo userInfo) {
			// null when the request or the picture failed; the row then stays as it is.
			if (userInfo == null) {
				return;
			}
			((TextView) findViewById(R.id.user_name)).setText(userInfo.getUserName());
			// The name is set even without a picture, and in that case the image view keeps
			// whatever drawable it already had.
			if (userInfo.getImage() != null) {
				((ImageView) findViewById(R.id.user_image)).setImageDrawable(userInfo.getImage());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setTitle(R.string.dashboard_menu_settings);

		// Each view is routed to onClick by its id, so a new control needs both a line here and a
		// case in the switch.
		findViewById(R.id.login_frame).setOnClickListener(this);
		findViewById(R.id.logout_button).setOnClickListener(this);
		findViewById(R.id.privacy_setting_button).setOnClickListener(this);
		findViewById(R.id.btn_font_size_small).setOnClickListener(this);
		findViewById(R.id.btn_font_size_medium).setOnClickListener(this);
		findViewById(R.id.btn_font_size_large).setOnClickListener(this);
		findViewById(R.id.terms_link).setOnClickListener(this);
		findViewById(R.id.about_link).setOnClickListener(this);
		findViewById(R.id.homepage_link).setOnClickListener(this);

		// Each setup step applies the stored value before attaching its listener, so showing the
		// saved state never writes it back.
		showFontSize();
		setupCalendar();
		setupNotification();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown again on every resume, so a login made in LoginActivity appears on return.
		showAccount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ログイン
		case R.id.login_frame:
			// The login result shows up when this screen resumes and showAccount runs again.
			startActivity(new Intent(this, LoginActivity.class));
			break;

		// ログアウト
		case R.id.logout_button:
			logout();
			break;

		// 個人データ設定
		case R.id.privacy_setting_button:
			startActivity(new Intent(this, PrivacySettingActivity.class));
			break;

		// 文字サイズ
		case R.id.btn_font_size_small:
			// Each button stores its own size constant; showFontSize then disables the button that
			// was just chosen.
			saveFontSize(AppSetting.FONT_SIZE_SMALL);
			break;
		case R.id.btn_font_size_medium:
			saveFontSize(AppSetting.FONT_SIZE_MEDIUM);
			break;
		case R.id.btn_font_size_large:
			saveFontSize(AppSetting.FONT_SIZE_LARGE);
			break;

		// 利用規約、アプリについて、開発元
		case R.id.terms_link:
			// The terms URL comes from a string resource, while the other two links come from
			// AppSetting constants.
			openBrowser(getString(R.string.app_terms_url));
			break;
		case R.id.about_link:
			openBrowser(AppSetting.CONFIT_ABOUT_URL);
			break;
		case R.id.homepage_link:
			openBrowser(AppSetting.HOMEPAGE_LINK);
			break;
		}
	}

	/**
	 * ログイン状態に応じて、アカウント情報またはログイン行を表示する。
	 */
	private void showAccount() {
		View loginFrame = findViewById(R.id.login_frame);
		View accountFrame = findViewById(R.id.account_frame);

		// The account rows belong to the Confit web feature only.
		if (!"1".equals(getString(R.string.app_use_confitweb))) {
			loginFrame.setVisibility(View.GONE);
			accountFrame.setVisibility(View.GONE);
			return;
		}

		// When logged in, the account row appears at once and UserInfoTask fills in its name and
		// picture later; each resume starts a new task.
		if (isLogin()) {
			loginFrame.setVisibility(View.GONE);
			accountFrame.setVisibility(View.VISIBLE);
			new UserInfoTask().execute();
		} else {
			accountFrame.setVisibility(View.GONE);
			loginFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 確認の後、ログアウトする。
	 */
	private void logout() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.label_logout));
		ab.setMessage(getString(R.string.msg_logout));
		ab.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The logout runs only on OK; Cancel leaves the account as it was.
				new ConfitAccountManager(SettingActivity.this).logout();
				Toast.makeText(SettingActivity.this, getString(R.string.msg_logouted), Toast.LENGTH_SHORT).show();

				((TextView) findViewById(R.id.user_name)).setText("");
				((ImageView) findViewById(R.id.user_image)).setImageDrawable(null);
				// Re-checks the login state so the visible rows match it. The name and picture
				// were cleared just before this, so a later login does not briefly show the
				// previous user.
				showAccount();
			}
		});
		// Cancel only closes the dialog.
		ab.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ab.show();
	}

	/**
	 * 文字サイズを保存する。
	 */
	private void saveFontSize(String fontSize) {
		// Saves first; showFontSize then re-reads the preference, so the buttons reflect the value
		// that was actually stored.
		GlobalPreferences.getInstance(this).setAttribute(AppSetting.PREF_FONT_SIZE, fontSize);
		showFontSize();
	}

	/**
	 * 選択中の文字サイズのボタンを押せない状態にする。
	 */
	private void showFontSize() {
		String fontSize = GlobalPreferences.getInstance(this).getAttribute(AppSetting.PREF_FONT_SIZE);
		// Without a stored size the pages use the small scale, so small is shown as chosen.
		if (StringUtils.isBlank(fontSize)) {
			fontSize = AppSetting.FONT_SIZE_SMALL;
		}
		// Exactly one button is disabled when the stored value matches one of the three constants.
		// A value that matches none leaves all three enabled.
		findViewById(R.id.btn_font_size_small).setEnabled(!AppSetting.FONT_SIZE_SMALL.equals(fontSize));
		findViewById(R.id.btn_font_size_medium).setEnabled(!AppSetting.FONT_SIZE_MEDIUM.equals(fontSize));
		findViewById(R.id.btn_font_size_large).setEnabled(!AppSetting.FONT_SIZE_LARGE.equals(fontSize));
	}

	/**
	 * 端末カレンダーの選択肢を作る。
	 */
	private void setupCalendar() {
		ArrayList<String> names = new ArrayList<String>();
		// Cleared so that a second call does not stack entries. Index 0 in both lists is the "not
		// selected" choice, which keeps names and ids aligned with the spinner positions.
		_calendarIds.clear();
		names.add(getString(R.string.label_calendar_unselect));
		_calendarIds.add("");

		// Only calendars that events can be written to are offered.
		Cursor cursor = null;
		try {
			// Asks the calendar provider for the id and display name of calendars at contributor
			// access or above, ordered by id. Columns 0 and 1 read below follow this projection
			// order.
			cursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
					new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME },
					CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
					new String[] { String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) },
					CalendarContract.Calendars._ID);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					_calendarIds.add(String.valueOf(cursor.getLong(0)));
					names.add(cursor.getString(1));
				}
			}
		} catch (Exception e) {
			Logger.error("ERROR: " + e);
		} finally {
			// Closed in finally, so the cursor is released even when reading it throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.cal_spinner);
		spinner.setAdapter(adapter);

		String calID = GlobalPreferences.getInstance(this).getAttribute(AppSetting.PREF_REGIST_CALENDAR);
		// The stored id is matched against the id list. For example, with ids ["", "3", "7"], a
		// stored "7" gives position 2, a blank value gives "" and position 0, and a stored "9"
		// gives -1.
		int position = _calendarIds.indexOf(StringUtils.isBlank(calID) ? "" : calID);
		// A stored calendar that is not in the list is shown as not selected but kept until another
		// choice is made.
		_calendarPosition = position < 0 ? 0 : position;
		// Passing false moves to the stored position without the selection animation.
		spinner.setSelection(_calendarPosition, false);
		// Visibility follows the stored value rather than the shown position, so a stored but
		// missing calendar still shows the alarm choices.
		showNotificationFrame(!StringUtils.isBlank(calID));

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner also reports the position set above once it is laid out.
				if (position == _calendarPosition) {
					return;
				}
				_calendarPosition = position;
				// Position 0 stores the empty string, which clears the calendar choice and hides
				// the alarm choices.
				GlobalPreferences.getInstance(SettingActivity.this).setAttribute(AppSetting.PREF_REGIST_CALENDAR,
						_calendarIds.get(position));
				showNotificationFrame(position > 0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 通知の設定は、カレンダーを選んだときだけ表示する。
	 */
	private void showNotificationFrame(boolean show) {
		findViewById(R.id.notification_frame).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 通知（アラーム）時間の選択肢を作る。
	 */
	private void setupNotification() {
		RadioGroup group = (RadioGroup) findViewById(R.id.notification_radiogroup);

		// "alarm_time" is minutes before the start; "-1" (also the default) means no alarm.
		String alarmTime = GlobalPreferences.getInstance(this).getAttribute(AppSetting.PREF_ALARM_TIME, "-1");
		// A stored value other than the five listed ones checks the no-alarm button. That value is
		// not overwritten until a radio button is picked.
		if ("0".equals(alarmTime)) {
			group.check(R.id.notification_radio_now);
		} else if ("5".equals(alarmTime)) {
			group.check(R.id.notification_radio_before5);
		} else if ("15".equals(alarmTime)) {
			group.check(R.id.notification_radio_before15);
		} else if ("30".equals(alarmTime)) {
			group.check(R.id.notification_radio_before30);
		} else if ("60".equals(alarmTime)) {
			group.check(R.id.notification_radio_before60);
		} else {
			group.check(R.id.notificatin_radio_no);
		}

		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String value;
				switch (checkedId) {
				case R.id.notification_radio_now:
					value = "0";
					break;
				case R.id.notification_radio_before5:
					value = "5";
					break;
				case R.id.notification_radio_before15:
					value = "15";
					break;
				case R.id.notification_radio_before30:
					value = "30";
					break;
				case R.id.notification_radio_before60:
					value = "60";
					break;
				// The no-alarm button, like any other unrecognised id, stores "-1".
				default:
					value = "-1";
					break;
				}
				GlobalPreferences.getInstance(SettingActivity.this).setAttribute(AppSetting.PREF_ALARM_TIME, value);
			}
		});
	}

	/**
	 * ブラウザでURLを開く。
	 */
	private void openBrowser(String url) {
		// No browser is named; the system picks the app that handles ACTION_VIEW for this URL.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
