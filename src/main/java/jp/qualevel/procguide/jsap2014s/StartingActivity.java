/*
 * Splash screen that, on its first resume, runs a background task that prepares both local
 * databases. If a network is active, the task also fetches update status data through
 * ConfitUpdateHelper, and a string resource chooses between the live and static source. The result
 * is packed into an UpdateStatus and passed to TopMenuActivity as the "UPDATE_STATUS" extra, after
 * which this screen finishes. If database setup threw, an error dialog is shown instead, and its
 * OK button closes the screen. checkUpdate is a separate helper that compares an XML-derived web
 * date with the stored web_update_date property.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import jp.qualevel.procguide.confit.ConfitUpdateHelper;
import jp.qualevel.procguide.confit.model.UpdateStatus;
import jp.qualevel.procguide.dao.PropertyDao;
import jp.qualevel.procguide.db.DatabaseOpenHelper;
import jp.qualevel.procguide.db.UserDatabaseOpenHelper;
import jp.qualevel.procguide.db.XmlUpdateHelper;
import jp.qualevel.procguide.model.Property;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 起動Activity
 * 
 * @class StartingActivity
 * 
 * 起動画面
 * 
 */
public final class StartingActivity extends Activity {

	/* DBヘルパー */
	private DatabaseOpenHelper _dbHelper = null;

	/* The start-up task, run once for this screen */
	private CopyDatabaseTask _task = null;

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if content is
		// already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.starting);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// DBコピーと更新確認を別スレッドで行う
		// Runs on the first resume only, so a return to this screen (its error dialog open) does
		// not start it again.
		if (_task == null) {
			_task = new CopyDatabaseTask();
			_task.execute();
		}
	}

	/**
	 * DBコピータスク
	 * 
	 * 
	 * 
	 */
	private class CopyDatabaseTask extends
			AsyncTask<Object, Integer, UpdateStatus> {
		/**
		 * Set on the worker thread when database setup throws. onPostExecute reads it on the UI
		 * thread to choose the error dialog over the menu.
		 */
		private Boolean exceptionFlg = false;

		/**
		 * Holds the JSON returned by the update helper; null means no update was found.
		 */
		JSONObject updateStatusData;

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected UpdateStatus doInBackground(Object... args) {

			UpdateStatus updateStatus = new UpdateStatus();

			try {
				// 完全版DBのオープンと存在確認・なければアセットからコピー
				_dbHelper = new DatabaseOpenHelper(StartingActivity.this);
				_dbHelper.setDatabase();

				// ユーザーDBのオープンと存在確認・なければ作成
				UserDatabaseOpenHelper userDatabaseOpenHelper = new UserDatabaseOpenHelper(
						StartingActivity.this);
				// Opening a readable database makes the helper create the file if it is missing.
				// The handle is closed at once because only that creation is needed here.
				SQLiteDatabase db = userDatabaseOpenHelper.getReadableDatabase();
				db.close();

			} catch (Exception e) {
				// A setup failure does not skip the update check below, but onPostExecute then
				// ignores the returned status and shows the dialog.
				exceptionFlg = true;
			}

			// With no active connection, the freshly constructed UpdateStatus is returned
			// untouched.
			if (isNetWorkConnected()) {
				// Only the resource value "1" selects the live fetch; any other value uses the
				// static data.
				if ("1".equals(getString(R.string.app_use_confitweb))) {
					// 更新確認
					ConfitUpdateHelper updateHelper = new ConfitUpdateHelper(
							StartingActivity.this);
					updateStatusData = updateHelper.getUpdateStatusData();
					if (updateStatusData != null) {
						// The flag is set before the fields are read, so a missing "type" or
						// "updatedAt" still reports an update with that field left unset.
						updateStatus.setUpdateFlg(true);
						// データあり→更新が有る
						try {
							updateStatus.setType(updateStatusData
									.getString("type"));
						} catch (JSONException e) {
							// ignore
						}
						try {
							updateStatus.setUpdateTime(updateStatusData
									.getString("updatedAt"));
						} catch (JSONException e) {
							// ignore
						}
					}
				} else {
					// 更新確認
					ConfitUpdateHelper updateHelper = new ConfitUpdateHelper(
							StartingActivity.this);
					updateStatusData = updateHelper.getStaticUpdateStatusData();
					if (updateStatusData != null) {
						// データあり→更新が有る
						updateStatus.setUpdateFlg(true);
						try {
							updateStatus.setType(updateStatusData
									.getString("type"));
						} catch (JSONException e) {
							// ignore
						}
						try {
							updateStatus.setUpdateTime(updateStatusData
									.getString("updatedAt"));
						} catch (JSONException e) {
							// ignore
						}
					}

				}

			}

			return updateStatus;

		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(UpdateStatus updateStatus) {

			if (exceptionFlg) {
				// エラーダイアログ表示
				// 「アプリを終了するダイアログ」を生成
				AlertDialog.Builder builder = new AlertDialog.Builder(
						StartingActivity.this);
				builder.setTitle(R.string.label_error_dbinit);
				builder.setMessage(R.string.msg_error_dbinit);
				builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});

				// The created dialog is discarded; show() builds and shows its own dialog from the
				// same settings.
				builder.create();

				// ダイアログの表示
				builder.show();
			} else {
				// メニュー表示
				Intent intent = new Intent(StartingActivity.this,
						TopMenuActivity.class);
				// The status travels to the menu as an intent extra, so its type must be
				// serializable or parcelable.
				intent.putExtra("UPDATE_STATUS", updateStatus);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the menu does not
				// return here.
				finish();
			}

		}

	}

	/**
	 * 更新状態取得<br>
	 * Webからの更新日時と、propertyに保存した更新日時(web_update_date)を比較する
	 * 
	 */
	private UpdateStatus checkUpdate() {

		UpdateStatus updateStatus = new UpdateStatus();

		XmlUpdateHelper updateHelper = new XmlUpdateHelper(this);
		String pubDate = updateHelper.getLastWebUpdateDate();

		// (1)前回保存した「Webからの更新日時」を取得する
		String propertyPubDate = "";
		PropertyDao propertyDao = new PropertyDao(this);
		Property property = propertyDao.findByKey("web_update_date");
		if (property != null) {
			propertyPubDate = property.getValue();
		}

		// An update is reported only when a web date exists and differs from the stored one. With
		// no stored property, the empty string differs from any non-empty web date.
		if (pubDate != null && (!propertyPubDate.equals(pubDate))) {
			// データあり→更新が有る
			updateStatus.setUpdateFlg(true);
			updateStatus.setUpdateTime(pubDate);
		} else {
			// データなし→更新なし
			updateStatus.setUpdateFlg(false);
		}

		return updateStatus;

	}

	/**
	 * ネット接続確認
	 * 
	 * @return ネットに接続できる場合はtrue
	 * 
	 */
	private boolean isNetWorkConnected() {

		// ConnectivityManagerオブジェクト生成
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// NetworkInfoオブジェクト生成
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null from getActiveNetworkInfo means there is no default network and is treated as
		// offline.
		if (ni != null) {
			// 接続可能かを判断する(boolean型)
			return ni.isConnected();
		} else {
			return false;
		}

	}

}
