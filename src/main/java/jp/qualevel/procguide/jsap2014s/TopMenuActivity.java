package jp.qualevel.procguide.jsap2014s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import jp.qualevel.procguide.adapter.TopMenuListAdapter;
import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.ConfitExhibitorNewsManager;
import jp.qualevel.procguide.confit.ConfitNewsManager;
import jp.qualevel.procguide.confit.ConfitSyncCallbackHandler;
import jp.qualevel.procguide.confit.ConfitSyncManager;
import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.confit.ConfitUpdateHelper;
import jp.qualevel.procguide.confit.model.UpdateStatus;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.NewsInfoDao;
import jp.qualevel.procguide.dao.NoteDao;
import jp.qualevel.procguide.dao.PropertyDao;
import jp.qualevel.procguide.dao.SessionDao;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.db.XmlUpdateHelper;
import jp.qualevel.procguide.model.Property;
import jp.qualevel.procguide.model.TopMenuListItem;
import jp.qualevel.procguide.util.CustomHttpClient;
import jp.qualevel.procguide.util.FileUtils;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.Logger;

import org.json.JSONException;

/**
 * トップ画面
 *
 */
public final class TopMenuActivity extends AnalyticsTrackingBaseActivity implements AdapterView.OnItemClickListener,
        ConfitSyncCallbackHandler.OnConfitSyncFinishListener {

    private EditText _passwordEditText;

    // アダプター
    private ArrayAdapter<TopMenuListItem> _adapter;

    // リストビュー
    private ListView _listView;

    // 更新で取得した内容
    private UpdateStatus _updateStatus;

    private int _newsCount;

    private Handler _handler;

    private int _exhibitorNewsCount;

    private int _withdrawCount;

    private static final String QUESTIONNAIRE_URL = "https://docs.google.com/a/vendor.example/spreadsheet/viewform?formkey=FORM_KEY_PLACEHOLDER";

    // アドバタイズ
    private static final String ADVERTISE1 = "広告1";

    private static final String ADVERTISE1_URL = "http://apps.partner.example/";

    private static final String ADVERTISE2 = "広告2";

    private static final String ADVERTISE2_URL = "http://www.vendor.example/";

    private static final int UPDATE_FAILED = 0;

    private static final int UPDATE_SUCCESS = 1;

    private static final int ALREADY_LATEST = 2;

    private static final int DO_NOTHING = 3;

    private static final String PARAM = "?f=aa&n=";

    private static final String ZIP_FILE_NAME = "jsap2014s.zip";

    // confitの場合はconfit用バインダサービス
    private ConfitSyncService _service = null;

    private ServiceConnection _connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            _service = ((ConfitSyncService.ConfitSyncBinder) binder).getService();
            _bound = true;

            _service.setCallbackHandler(new ConfitSyncCallbackHandler(TopMenuActivity.this));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            _service.setCallbackHandler(null);
            _bound = false;
        }

    };

    private boolean _bound;

    private View _footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ウィンドウ表示設定
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // メインイベント情報の表示
        setContentView(R.layout.top_menu);

        // リストビュー取得
        _listView = (ListView) findViewById(R.id.topmenu_list);

        // リストビューにheaderを設定
        _listView.addHeaderView(makeHeaderView());

        // アダプター生成(context, データ)
        _adapter = new TopMenuListAdapter(this, new ArrayList<TopMenuListItem>());

        // リストビューにアダプタを設定
        _listView.setAdapter(_adapter);

        // リストビューのクリックリスナー
        _listView.setOnItemClickListener(this);

        // Alert内に表示する入力テキスト
        _passwordEditText = new EditText(this);
        _passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 遷移時引継ぎの文字列取り出し
        if (getIntent() != null) {
            _updateStatus = (UpdateStatus) getIntent().getSerializableExtra("UPDATE_STATUS");

            if (_updateStatus != null && _updateStatus.isUpdateFlg()) {
                // アラート表示
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setTitle(R.string.label_dataupdate);
                ab.setMessage(R.string.msg_dataupdate);

                // OKボタン
                ab.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataUpdateTask task = new DataUpdateTask();
                        task.execute();
                    }
                });

                // キャンセルボタン
                ab.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もしない
                    }
                });

                ab.show();
            }
        }

        boolean firstLogin = true;

        // 初回遷移時にログイン画面に遷移(confitの場合のみ)
        if (GlobalPreferences.getInstance(this).getAttribute("first_login", "false").equals("true")) {
            firstLogin = false;
        }

        if (firstLogin && "1".equals(getString(R.string.app_use_confitweb))) {
            startActivity(new Intent(this, LoginActivity.class));
            GlobalPreferences.getInstance(this).setAttribute("first_login", "true");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // メニュー追加
        makeMenu();

        _handler = new Handler();

        // お知らせの件数取得
        new GetNewsCountTask().execute();

        // 展示会お知らせの件数取得
        new GetExhibitorNewsCountTask().execute();

        // 辞退件数の取得
        new GetWithdrawCountTask().execute();

        Intent intent = new Intent(this, ConfitSyncService.class);
        _bound = bindService(intent, _connection, Context.BIND_AUTO_CREATE);

        // ログイン状態に応じて連携フッターを表示・非表示にする
        ConfitAccountManager manager = new ConfitAccountManager(this);
        boolean isLogin = manager.isLogin();
        if (isLogin && _footerView == null) {
            _footerView = makeFooterView();
            _listView.addFooterView(_footerView);
        } else if (!isLogin && _footerView != null) {
            _listView.removeFooterView(_footerView);
            _footerView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (_bound) {
            unbindService(_connection);
            _bound = false;
        }
    }

    /**
     * メニュー作成
     */
    private void makeMenu() {

        _adapter.clear(); // クリア
        _adapter.add(new TopMenuListItem(true, R.drawable.icon, R.string.dashboard_sec_eventinfo, new Intent(this, TopMenuActivity.class)));

        // 開催概要画面への遷移
        _adapter.add(new TopMenuListItem(false, R.drawable.top_committee_btn, R.string.dashboard_menu_outline, new Intent(this, OutlineActivity.class)));

        // アクセスマップ画面への遷移追加
        _adapter.add(new TopMenuListItem(false, R.drawable.top_accessmap_btn, R.string.eventinfo_accessmap, new Intent(this, AccessMapActivity.class)));

        // カテゴリ画面への遷移
        _adapter.add(new TopMenuListItem(false, R.drawable.top_exhibitor_btn, R.string.dashboard_menu_Generalinformation, new Intent(this, GuidanceCategoryActivity.class)));

        // お知らせ画面への遷移
        _adapter.add(new TopMenuListItem(false, R.drawable.top_news_btn, R.string.dashboard_menu_organizernews, new Intent(this, NewsListActivity.class)
                .putExtra("EVENT_CODE", getString(R.string.confit_event_code)), _newsCount, Color.RED));

        // アンケート画面への遷移追加
        Intent qIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(QUESTIONNAIRE_URL));
        _adapter.add(new TopMenuListItem(false, R.drawable.top_questionnaire_btn, R.string.dashboard_menu_questionnaire, qIntent));

        /********** プログラム **********/
        _adapter.add(new TopMenuListItem(true, R.drawable.icon, R.string.dashboard_sec_program, new Intent(this, TopMenuActivity.class)));

        // カテゴリ選択画面
        _adapter.add(new TopMenuListItem(false, R.drawable.top_seminars_btn, R.string.dashboard_menu_sessionlist, new Intent(this, SessionCategoryActivity.class)));

        // タイムテーブル画面への遷移
        _adapter.add(new TopMenuListItem(false, R.drawable.top_timetable_btn, R.string.dashboard_menu_timetable, new Intent(this, TimeTableActivity.class)));

        // 検索画面
        _adapter.add(new TopMenuListItem(false, R.drawable.top_search_btn, R.string.dashboard_menu_programsearch, new Intent(this, SearchActivity.class)));

        // プログラムマップ画面遷移
        _adapter.add(new TopMenuListItem(false, R.drawable.top_accessmap_btn, R.string.eventinfo_programmap, new Intent(this, SessionBoothActivity.class)));

        // スケジュール・グッドリストの件数取得
        SubjectStatusDao ssDao = new SubjectStatusDao(getApplicationContext(), ConfitDatabaseOpenHelper.DbType.UserDb);

        // スケジュールマークした企画を表示するボタン
        _adapter.add(new TopMenuListItem(false, R.drawable.top_schedulelist_btn, R.string.dashboard_menu_schedule, new Intent(this,
                ScheduleListActivity.class), ssDao.getScheduleCount(), Color.GRAY));

        // グッドリスト
        if ("0".equals(getString(R.string.app_use_goodlist))) {
        } else {
            // グッドマークした企画を表示するボタン
            _adapter.add(new TopMenuListItem(false, R.drawable.top_good_btn, R.string.dashboard_menu_bookmark, new Intent(this, BookmarkListActivity.class), ssDao
                    .getBookmarkCount(), Color.GRAY));
        }

        // 辞退リスト
        // スケジュールを辞退した企画を表示するボタン
        _adapter.add(new TopMenuListItem(false, R.drawable.top_decline_btn, R.string.dashboard_menu_withdraw, new Intent(this,
                WithdrawListActivity.class), _withdrawCount, Color.GRAY));

        // マイノートの件数
        NoteDao noteDao = new NoteDao(this);
        int subjectNoteCount = noteDao.getNoteCount(2);
        int sessionNoteCount = noteDao.getNoteCount(0);

        // ノート画面への遷移
        Intent subjectNoteIntent = new Intent(this, NoteTabActivity.class);
        subjectNoteIntent.putExtra("intNOTE_TARGET", 2);
        _adapter.add(new TopMenuListItem(false, R.drawable.top_note_btn, R.string.dashboard_menu_note, subjectNoteIntent, subjectNoteCount + sessionNoteCount, Color.GRAY));

        /********** 展示会 **********/
        _adapter.add(new TopMenuListItem(true, R.drawable.icon, R.string.dashboard_sec_exhibitor, new Intent(this, TopMenuActivity.class)));

        // 出展者一覧画面への遷移
        _adapter.add(new TopMenuListItem(false, R.drawable.top_exhibitor_btn, R.string.dashboard_menu_booth, new Intent(this, ExhibitorListActivity.class)));

        // 出展者マップ画面への遷移
        _adapter.add(new TopMenuListItem(false, R.drawable.top_map_btn, R.string.dashboard_menu_exhibitor_map, new Intent(this, BoothActivity.class)));

        _adapter.add(new TopMenuListItem(false, R.drawable.top_search_btn, R.string.dashboard_menu_boothsearch, new Intent(this, SearchExhibitorActivity.class)));

        // ブックマークした出展企業を表示するボタン
        ExhibitorStatusDao esDao = new ExhibitorStatusDao(getApplicationContext());
        _adapter.add(new TopMenuListItem(false, R.drawable.top_bookmark_btn, R.string.dashboard_menu_exhibit_bookmark, new Intent(this,
                ExhibitorBookmarkListActivity.class), esDao.getBookmarkCount(), Color.GRAY));

        // マイノートの件数
        int boothNoteCount = noteDao.getNoteCount(1);

        // ノート画面への遷移
        Intent boothNoteIntent = new Intent(this, ExhibitorNoteListActivity.class);
        _adapter.add(new TopMenuListItem(false, R.drawable.top_note_btn, R.string.dashboard_menu_note, boothNoteIntent, boothNoteCount, Color.GRAY));

        // 展示会お知らせ画面への遷移
        Intent boothNewsIntent = new Intent(this, ExhibitorNewsListActivity.class);
        _adapter.add(new TopMenuListItem(false, R.drawable.top_news_btn, R.string.dashboard_menu_boothnews, boothNewsIntent, _exhibitorNewsCount, Color.RED));

        /********** その他 **********/
        _adapter.add(new TopMenuListItem(true, R.drawable.icon, R.string.dashboard_sec_others, new Intent(this, TopMenuActivity.class)));

        // 設定画面
        _adapter.add(new TopMenuListItem(false, R.drawable.top_setting_btn, R.string.dashboard_menu_settings, new Intent(this, SettingActivity.class)));

        // ユーザーガイド画面への遷移
        _adapter.add(new TopMenuListItem(false, R.drawable.top_userguide_btn, R.string.dashboard_menu_userguide, new Intent(this, UserGuideActivity.class)));

        _adapter.notifyDataSetChanged();
    }

    /**
     * オプションメニュー生成
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // 親クラスと同じメニューを生成
        super.onCreateOptionsMenu(menu);

        // XMLからメニューを生成
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.top_menu, menu);
        return true;
    }

    /**
     * オプションメニュー選択時の挙動
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.about:
            Uri uri = Uri.parse("http://apps.vendor.example/" + PARAM + getString(R.string.app_name));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ヘッダ作成
     */
    public View makeHeaderView() {

        // ヘッダ部を作成
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.top_header, null);
    }

    /**
     * フッタ作成
     *
     */
    private View makeFooterView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.top_footer, null);
        footerView.findViewById(R.id.sync_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConfitDataTask task = new ConfitDataTask();
                task.execute();
            }
        });

        return footerView;
    }

    /**
     * メニュー選択時の挙動
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TopMenuListItem topListItem = (TopMenuListItem) parent.getItemAtPosition(position);
        if (topListItem != null && !topListItem.getInitialflg()) {
            startActivity(topListItem.getIntent());
        }

    }

    /* 更新ボタン押下時の挙動 */
    public void onUpdateBtnClick(View v) {

        DataUpdateTask task = new DataUpdateTask();
        task.execute();
    }

    /***** AsyncTask overrides *****/

    /**
     * データ更新処理を行う。
     *
     */
    private class DataUpdateTask extends AsyncTask<Object, Integer, Integer> {

        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(TopMenuActivity.this);
            progressDialog.setMessage(getString(R.string.label_loading));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    TopMenuActivity.this.finish();
                }
            });
        }

        @Override
        protected Integer doInBackground(Object... params) {

            String pubDate = _updateStatus == null ? null : _updateStatus.getUpdateTime();
            String propertyPubDate = "";
            Integer result;

            PropertyDao pdao = new PropertyDao(TopMenuActivity.this);
            Property updateProperty = pdao.findByKey("web_update_date");
            if (updateProperty != null) {
                propertyPubDate = updateProperty.getValue();
            }

            if (pubDate == null) {
                result = DO_NOTHING;
            } else if (pubDate != null && !propertyPubDate.equals(pubDate)) {
                try {
                    // データのダウンロードを行う
                    String confitUpdateUrl;
                    if ("1".equals(getString(R.string.app_use_confitweb))) {
                        confitUpdateUrl = "https://guide.vendor.example/guide/event-img/updateZipfile/" + getString(R.string.confit_event_code);
                        CustomHttpClient.downloadFile(confitUpdateUrl, ZIP_FILE_NAME, getFilesDir().toString());

                        // 保存したデータファイルを解凍、データベースを生成する
                        FileUtils.unzipDataFile(ZIP_FILE_NAME, getApplicationContext());

                        if ("update".equals(_updateStatus.getType())) {
                            XmlUpdateHelper updateHelper = new XmlUpdateHelper(TopMenuActivity.this);
                            updateHelper.updateData();
                        } else {
                            // 選択中の種別に合わせて、処理を変更する
                            ConfitUpdateHelper updateHelper = new ConfitUpdateHelper(getApplicationContext());
                            updateHelper.replaceSQLiteData();
                        }
                    } else {
                        // データのダウンロードを行う
                        String updateUrl = "https://download.vendor.example/proc/download/updatezip/" + ZIP_FILE_NAME;
                        CustomHttpClient.downloadFile(updateUrl, ZIP_FILE_NAME, getFilesDir().toString());

                        // 保存したデータファイルを解凍、データベースを生成する
                        FileUtils.unzipDataFile(ZIP_FILE_NAME, getApplicationContext());

                        if ("update".equals(_updateStatus.getType())) {
                            XmlUpdateHelper updateHelper = new XmlUpdateHelper(TopMenuActivity.this);
                            updateHelper.updateData();
                        } else {
                            // 選択中の種別に合わせて、処理を変更する
                            ConfitUpdateHelper updateHelper = new ConfitUpdateHelper(getApplicationContext());
                            updateHelper.replaceSQLiteData();
                        }
                    }
                } catch (IOException e) {
                    return UPDATE_FAILED;
                } catch (URISyntaxException e) {
                    return UPDATE_FAILED;
                }

                // 更新日時をプロパティテーブルに登録
                if (updateProperty != null) {
                    updateProperty.setValue(pubDate);
                    pdao.save(updateProperty);
                } else {
                    Property property = new Property();
                    property.setKey("web_update_date");
                    property.setValue(pubDate);
                    pdao.save(property);
                }

                result = UPDATE_SUCCESS;
            } else {
                result = ALREADY_LATEST;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer loadFlg) {
            progressDialog.dismiss();

            if (loadFlg == UPDATE_FAILED) {
                Toast.makeText(TopMenuActivity.this, R.string.msg_error_dataupdate, Toast.LENGTH_SHORT).show();
            } else if (loadFlg == UPDATE_SUCCESS) {
                makeMenu();
                Toast.makeText(TopMenuActivity.this, R.string.msg_success_dataupdate, Toast.LENGTH_SHORT).show();
            } else if (loadFlg == ALREADY_LATEST) {
                Toast.makeText(TopMenuActivity.this, R.string.msg_latest_dataupdate, Toast.LENGTH_SHORT).show();
            } else if (loadFlg == DO_NOTHING) {
                // 何もしない
            }
        }
    }

    private class ConfitDataTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(TopMenuActivity.this);
            progressDialog.setMessage(getString(R.string.label_transmitting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ConfitSyncManager manager = new ConfitSyncManager(getApplicationContext());

            try {
                if (!"0".equals(getString(R.string.app_use_goodlist))) {
                    manager.updateStatusDb(1, 2);
                }
                if (!"0".equals(getString(R.string.app_use_schedulelist))) {
                    manager.updateStatusDb(2, 2);
                    manager.syncCalendar();
                }
                if (!"0".equals(getString(R.string.app_use_exhibookmarklist))) {
                    manager.updateExhibitorStatusDb(2);
                }
            } catch (JSONException e) {
                Logger.error("ERROR: " + e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean err) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // メニュー追加
            makeMenu();
        }
    }

    @Override
    public void onConfitSyncFinish(boolean isFinished) {
        // メニュー追加
        makeMenu();

        if (_bound) {
            unbindService(_connection);
            _bound = false;
        }
    }

    /**
     * お知らせの未読件数を取得するAsyncTask
     */
    private class GetNewsCountTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            ConfitNewsManager newsManager = new ConfitNewsManager();

            newsManager.setEventCode(getString(R.string.confit_event_code));

            NewsInfoDao newsInfoDao = new NewsInfoDao(getApplicationContext());

            return newsManager.getCountUnread(newsInfoDao.getAlreadyReadList());
        }

        @Override
        protected void onPostExecute(Integer result) {
            _newsCount = result;
            makeMenu();
        }

    }

    /**
     * 展示会お知らせの未読件数を取得するAsyncTask
     *
     */
    private class GetExhibitorNewsCountTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            ConfitExhibitorNewsManager manager = new ConfitExhibitorNewsManager();
            manager.setConference(getString(R.string.confit_event_code));

            NewsInfoDao newsInfoDao = new NewsInfoDao(getApplicationContext());
            return manager.getCountUnread(newsInfoDao.getAlreadyReadList(1));
        }

        @Override
        protected void onPostExecute(Integer result) {
            _exhibitorNewsCount = result;
            makeMenu();
        }
    }

    /**
     * 辞退したスケジュールの件数を取得する
     */
    private class GetWithdrawCountTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            SessionDao sessionDao = new SessionDao(TopMenuActivity.this);
            SubjectDao subjectDao = new SubjectDao(TopMenuActivity.this);

            return sessionDao.getWithdrawListCount(true) + subjectDao.getWithdrawListCount(true);
        }

        @Override
        protected void onPostExecute(Integer result) {

            _withdrawCount = result;
            makeMenu();
        }
    }

}
