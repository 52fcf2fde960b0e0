/*
 * Shows the subjects that match a SearchCondition, which is read once in onCreate from
 * "SEARCH_CONDITION". Each onResume starts a new SearchTask. The task shows an indeterminate
 * progress dialog, then on a background thread queries SubjectDao and SubjectStatusDao and
 * rebuilds each hit as a list item carrying bookmark and schedule flags. Back on the UI thread it
 * fills the list. The first completed task creates a SearchListAdapter and shows the hit-count
 * toast; later tasks refill the existing adapter with no toast. Tapping a row opens
 * SubjectActivity with the condition, the subject and a "SEARCH" value under "strPREVIOUS".
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.SearchListAdapter;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.dao.SubjectStatusDao;
import jp.qualevel.procguide.db.ConfitDatabaseOpenHelper;
import jp.qualevel.procguide.model.SearchCondition;
import jp.qualevel.procguide.model.SessionDetailItem;
import jp.qualevel.procguide.model.Subject;
import jp.qualevel.procguide.model.SubjectListItem;

/**
 * サブジェクト検索結果画面のActivity
 */
public final class SearchResultActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
    /** リストビュー */
    private ListView _listView;
    
    /** カスタムアダプタ */
    private ArrayAdapter<SessionDetailItem> _adapter;

    /** 検索条件 */
    private SearchCondition _condition;
    
	/** サブジェクト一覧 */
    private ArrayList<SessionDetailItem> _seminarDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトル設定のため、先にレイアウトを設定
        setContentView(R.layout.seminar_list);
        setTitle(getString(R.string.label_search_result));

        // リスト表示
        _listView = (ListView)this.findViewById(R.id.seminar_list);
        // スクロール時のちらつき防止
        _listView.setScrollingCacheEnabled(false);
        _listView.setOnItemClickListener(this);

        // The condition is read only here, so every later search in this activity's lifetime
        // reuses the same object.
        _condition = (SearchCondition) getIntent().getSerializableExtra("SEARCH_CONDITION");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is created on each resume because an AsyncTask instance can be executed only
        // once.
        SearchTask task = new SearchTask();
        task.execute();
    }
    
    /**
     * サブジェクト検索処理(非同期処理)
     */
    private class SearchTask extends AsyncTask<Object, Integer, String> {

        /**
         * The dialog is created in onPreExecute on the UI thread and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog =  null;
        /**
         * Each task has its own results list. doInBackground fills it, and onPostExecute reads it
         * after the background work has finished.
         */
        private ArrayList<SessionDetailItem> results;
        
        public SearchTask() {
			this.results = new ArrayList<SessionDetailItem>();
        }
        
        @Override
        protected void onPreExecute() {
        	// プログレスバーの表示
        	progressDialog = new ProgressDialog(SearchResultActivity.this);
        	progressDialog.setMessage(getString(R.string.label_searching));
        	progressDialog.setIndeterminate(true);
        	progressDialog.show();
        }
        
		@Override
		protected String doInBackground(Object... arg0) {
		    // This runs on the background thread and assigns the outer field _seminarDetails,
		    // which onPostExecute later reads for the hit count.
		    SubjectDao seminarDetailDao = new SubjectDao(SearchResultActivity.this);
		    _seminarDetails = seminarDetailDao.search(_condition);
		    
            // The status DAO is built on the application context with the UserDb database type,
            // while SubjectDao gets the activity.
            SubjectStatusDao subjectStatusDao = new SubjectStatusDao (
            		getApplicationContext(), ConfitDatabaseOpenHelper.DbType.UserDb);
            // 各種ステータスのサブジェクトコードリストを取得
            ArrayList<String> bookmarkList = subjectStatusDao.findBookmarkCodeList();
            ArrayList<String> scheduleList = subjectStatusDao.findScheduleCodeList();
   
            // 検索結果からアイテムを構築
            for (SessionDetailItem seminarDetailItem : _seminarDetails) {

                // A new item is built for each hit: session and place are carried over, and the
                // subject is wrapped in a SubjectListItem that holds the status flags.
                SessionDetailItem result = new SessionDetailItem();
                result.setSession(seminarDetailItem.getSession());
                result.setPlace(seminarDetailItem.getPlace());
                SubjectListItem item = new SubjectListItem();
                item.setSeminarDetail(seminarDetailItem.getSubject());
                // Both flags are matched by subject code against the code lists fetched above.
                item.setBookmarkFlg(bookmarkList.contains(seminarDetailItem.getSubject().getCode()));
                item.setScheduleFlg(scheduleList.contains(seminarDetailItem.getSubject().getCode()));

                result.setSubjectItem(item);

                results.add(result);
            }
		    // The items travel through the results field, so the return value carries no data.
		    return null;
		}

		protected void onPostExecute(String s) {
			// The progress dialog is dismissed before the list is updated.
			progressDialog.dismiss();
			
            String toastMessage = null;
            // The message is built on every completion but shown only in the branch that first
            // creates the adapter.
            if (_seminarDetails != null && _seminarDetails.size() == 0){
                toastMessage = getString(R.string.msg_nohit);
            } else {
                toastMessage = new StringBuilder(String.valueOf(_seminarDetails.size())).append(getString(R.string.msg_hitcount)).toString();
            }

			// An adapter already exists when this is not the first search since the activity was
			// created.
			if(_listView.getAdapter() != null) {
				_adapter.clear();
				for (SessionDetailItem result : results) {
					_adapter.add(result);
				}
				// The adapter is notified once, after the whole list has been refilled.
				_adapter.notifyDataSetChanged();
			} else {
				_adapter = new SearchListAdapter (
					getApplicationContext(), results);
				_listView.setAdapter(_adapter);
				
				// The toast is shown only on the first fill, so coming back from the detail screen
				// shows no count again.
				Toast.makeText(SearchResultActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
			}
		}
    }
        
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SessionDetailItem seminarItem = (SessionDetailItem)parent.getItemAtPosition(position);
        // The subject comes from the SubjectListItem that doInBackground filled through
        // setSeminarDetail.
        Subject seminarDetail = seminarItem.getSubjectItem().getSeminarDetail();
        if(seminarDetail != null) {
            // 詳細情報画面に遷移
            Intent intent = new Intent(SearchResultActivity.this, SubjectActivity.class);
            // 引き継ぐ検索条件を設定
            intent.putExtra("SEARCH_CONDITION", _condition);
            intent.putExtra("strPREVIOUS","SEARCH");
            // サブジェクト詳細を渡す
            intent.putExtra("SUBJECT", seminarDetail);
            startActivity(intent);
        }
    }
    
}
