/*
 * Shows exhibitor news in a list that grows one page at a time through a Next button in the
 * footer. GetNewsTask calls reload or next on ConfitExhibitorNewsManager in the background, then
 * on the UI thread replaces or appends rows, shows or removes the footer, and marks read items
 * using NewsInfoDao. _isUpdate is true from onPreExecute until onPostExecute ends, so the Next and
 * update buttons start no second load while one runs. A tap opens the news detail and marks the
 * item read in the list.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.NewsListAdapter;
import jp.qualevel.procguide.confit.ConfitExhibitorNewsManager;
import jp.qualevel.procguide.dao.NewsInfoDao;
import jp.qualevel.procguide.model.News;

/**
 * 出展社お知らせ一覧画面のActivity.
 */
public final class ExhibitorNewsListActivity extends AnalyticsTrackingBaseActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Passed as the task's parameter and compared with equals, not ==.
     */
    private static final Integer RELOAD = 0;

    private static final Integer NEXT = 1;

    private ListView _listView;

    private ArrayAdapter<News> _adapter;

    private ArrayList<News> _news;

    private LinearLayout _footerView;

    private ImageButton _nextButton;

    private ConfitExhibitorNewsManager _newsManager;

    /**
     * News ids already read, filled by setNewsInfo after each load.
     */
    private ArrayList<String> _alreadyReadList;

    /**
     * Set by onPreExecute and cleared at the end of onPostExecute.
     */
    private boolean _isUpdate = false;

    /** The dialog of the running GetNewsTask; onDestroy closes it with the screen. */
    private ProgressDialog progressDialog = null;

    /**
     * Activity生成処理.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.news_info_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.news_info_list_window_title);
        TextView windowTitle = (TextView) findViewById(R.id.window_title);
        windowTitle.setText(this
                .getString(R.string.dashboard_menu_boothnews));

        _listView = (ListView) findViewById(R.id.news_info_list);
        _listView.setScrollingCacheEnabled(false);
        _listView.setOnItemClickListener(this);

        // フッタービューにnext button追加
        _footerView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.news_info_list_footer, null);
        // The footer is added before setAdapter, so the adapter is wrapped for footers and a
        // footer removed later can be added again.
        _listView.addFooterView(_footerView);

        _news = new ArrayList<News>();
        _adapter = new NewsListAdapter(this, _news);

        _listView.setAdapter(_adapter);

        // 出展社お知らせmanager
        _newsManager = new ConfitExhibitorNewsManager();
        // The manager fetches news for the event code held in the string resources.
        _newsManager.setConference(getString(R.string.confit_event_code));

        _nextButton = (ImageButton) _footerView.findViewById(R.id.next_button);
        _nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps during a running load are ignored, which keeps pages from being fetched
                // twice.
                if (!_isUpdate) {
                    new GetNewsTask().execute(NEXT);
                }
            }
        });

        // 出展社お知らせの読み込み
        GetNewsTask task = new GetNewsTask();
        task.execute(RELOAD);
    }

    /**
     * A load still running when the screen goes away loses its dialog with the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until the first task starts; after that it holds the dialog of the latest task.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 更新を実施します.
     */
    public void onUpdateBtnClick(View v) {
        if (!_isUpdate) {
            new GetNewsTask().execute(RELOAD);
        }
    }

    /**
     * 各項目をタップされたときの処理.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // フッターがタップされた場合は対象のお知らせなし
        News news = position < _adapter.getCount() ? _adapter.getItem(position) : null;
        // A position past the adapter's count is the footer, which has no news.
        if (news != null) {
            Intent intent = new Intent(this, NewsActivity.class);
            intent.putExtra("NEWSINFO", news);
            intent.putExtra("intPOSITION", position);
            // The last news index, count minus one, goes with the tapped position to the detail
            // screen.
            intent.putExtra("intLAST_POSITION", _adapter.getCount() - 1);
            intent.putExtra("EXHIBITOR", "0");
            startActivity(intent);
            // Marks the item read in memory right away so the row redraws as read on return.
            news.setAlreadyRead(1);
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * オプションメニューの生成処理.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.news_info_list, menu);
        return true;
    }

    /**
     * オプションメニューをタップされたときの処理.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.home:
            Intent intent = new Intent(this, TopMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 既読 新着情報をセットします.
     */
    private void setNewsInfo() {
        // 既読リスト取得
        NewsInfoDao newsDao = new NewsInfoDao(this);
        _alreadyReadList = newsDao.getAlreadyReadList(1);
        // 既読フラグ設定
        if (_alreadyReadList == null || _alreadyReadList.isEmpty()) {
            return;
        }
        if (_news == null || _news.isEmpty()) {
            return;
        }
        for (News news : _news) {
            // A news item counts as read when its id equals an entry of the read list.
            int i = _alreadyReadList.indexOf(news.getId());
            if (i >= 0) {
                news.setAlreadyRead(1);
            }
        }
    }

    /**
     * お知らせ取得処理 非同期処理.
     */
    private class GetNewsTask extends AsyncTask<Integer, Void, ArrayList<News>> {

        private Integer action = null;

        @Override
        protected void onPreExecute() {
            _isUpdate = true;
            progressDialog = new ProgressDialog(ExhibitorNewsListActivity.this);
            progressDialog.setMessage(getResources().getText(
                    R.string.label_loading));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected ArrayList<News> doInBackground(Integer... params) {
            ArrayList<News> ret = null;
            // Only the first parameter is read; any value other than RELOAD runs as NEXT.
            if (params[0].equals(RELOAD)) {
                action = RELOAD;
                // A false result from reload or next leaves ret null, which onPostExecute treats
                // as no data.
                if (_newsManager.reload()) {
                    ret = _newsManager.getNewsList();
                }
            } else {
                action = NEXT;
                if (_newsManager.next()) {
                    ret = _newsManager.getNewsList();
                }
            }
            return ret;
        }

        /**
         * 取得データを元に画面描画を行います.
         */
        @Override
        protected void onPostExecute(ArrayList<News> result) {

            progressDialog.dismiss();

            // On null or empty data the footer is removed and the rows already shown are kept,
            // even after a failed reload.
            if (result != null && result.size() != 0) {

                // RELOAD replaces the rows; NEXT appends the page to the rows already shown.
                if (action.equals(RELOAD)) {
                    _adapter.clear();
                }

                for (News news : result) {
                    _adapter.add(news);
                }

                // On the last page the footer goes; otherwise it is added again if an earlier
                // result had removed it.
                if (_newsManager.isEndPage()) {
                    // ラストページだったらフッター削除
                    _listView.removeFooterView(_footerView);
                } else {
                    if (_listView.getFooterViewsCount() == 0) {
                        _listView.addFooterView(_footerView);
                    }
                }

                // 既読フラグセット
                setNewsInfo();

            } else {
                // 取得データなければフッター削除
                _listView.removeFooterView(_footerView);
            }
            // Runs after setNewsInfo so the read flags show, and _isUpdate is cleared only after
            // the rows are updated.
            _adapter.notifyDataSetChanged();
            _isUpdate = false;
        }
    }
}
