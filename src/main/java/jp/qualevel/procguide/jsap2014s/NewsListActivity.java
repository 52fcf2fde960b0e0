/*
 * Paged list of news fetched through ConfitNewsManager. GetNewsTask loads in the background with
 * RELOAD, which replaces the list, or NEXT, which appends the next page; on the UI thread it then
 * updates the adapter, shows or removes the footer with the next button, and marks items read from
 * the read IDs in the database. _isUpdate is set while a load runs so the next and update buttons
 * do not start a second one. Tapping an item opens NewsActivity and marks it read in the list
 * straight away.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.qualevel.procguide.adapter.NewsListAdapter;
import jp.qualevel.procguide.confit.ConfitNewsManager;
import jp.qualevel.procguide.dao.NewsInfoDao;
import jp.qualevel.procguide.model.News;

public final class NewsListActivity extends AnalyticsTrackingBaseActivity
		implements OnItemClickListener
{
	// member1: ボタン押下時の処理
	private static final Integer RELOAD = 0;
	private static final Integer NEXT = 1;

	// member2: データを読み込み中
	private boolean _isUpdate = false;

	// member3: ニュースマネージャー
	private ConfitNewsManager _newsManager;

	// member4: ニュースデータ
	private ArrayList<News> _news;

	// member5: List用アダプタ
	private ArrayAdapter<News> _adapter;

	// member6: 画面上のListView
	private ListView _listView;

	// member7: List下段部の[次へ]ボタン
	private ImageButton _nextButton;

	// member8: List下段部
	private LinearLayout _footerView;

	// member9: DBから取得した既読のList
	private ArrayList<String> _alreadyReadList;

	// The dialog of the running GetNewsTask; onDestroy closes it with the screen.
	private ProgressDialog progressDialog = null;

	/**
	 * Activity作成時のイベントハンドラ
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the title layout can be set only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.news_info_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.news_info_list_window_title);

		// タイトルの設定:インフォメーション
		TextView windowTitle = (TextView) findViewById(R.id.window_title);
		windowTitle.setText(getString(R.string.dashboard_menu_organizernews));

		// お知らせを取得及びViewを取得
		_listView = (ListView) findViewById(R.id.news_info_list);
		// Scrolling cache disabled on the list.
		_listView.setScrollingCacheEnabled(false);
		_listView.setOnItemClickListener(this);

		// アダプタ設定前にFooterを追加しておく
		_footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.news_info_list_footer, null);
		// Added before setAdapter, so the adapter is wrapped for footers and a footer removed later
		// can be added again.
		_listView.addFooterView(_footerView);

		// New ArrayList
		_news = new ArrayList<News>();

		// Adapterの設定
		_adapter = new NewsListAdapter(this, _news);
		_listView.setAdapter(_adapter);

		// イベントコードの取得
		if (getIntent().hasExtra("EVENT_CODE"))
		{
			// The event code is set here, before the first load in onCreate uses the manager.
			_newsManager = new ConfitNewsManager();
			// イベントコードを設定
			_newsManager.setEventCode(getIntent().getStringExtra(
					"EVENT_CODE"));
		}

		_nextButton = (ImageButton) _footerView.findViewById(R.id.next_button);

		_nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ignores taps while a load is running, so pages are not requested twice.
				if (!_isUpdate)
				{
					new GetNewsTask().execute(NEXT);
				}
			}
		});

		// The first load always replaces the list.
		GetNewsTask task = new GetNewsTask();
		task.execute(RELOAD);
	}

	/**
	 * A load still running when the screen goes away loses its dialog with the window.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * [更新]ボタン押下時のイベントハンドラ
	 * 
	 * @param v
	 *            イベント対象のビュー
	 */
	public void onUpdateBtnClick(View v)
	{
		if (!_isUpdate)
		{
			new GetNewsTask().execute(RELOAD);
		}
	}

	/**
	 * [部門変更]ボタン押下時のイベントハンドラ
	 * 
	 * @param v
	 *            イベント対象のビュー
	 */
	public void onChangeDivisionBtnClick(View v)
	{
		// TO DO: Divisionを実装される場合に処理を追加
	}

	/**
	 * お知らせ選択時のイベントハンドラ
	 * 
	 * @param parent
	 *            イベント対象のアダプタ
	 * @param view
	 *            イベント対象のビュー
	 * @param position
	 *            ニュースデータ位置
	 * @param id
	 *            ID
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The footer row has a position equal to the item count; with 10 items a tap on the footer
		// (position 10) gives null and is ignored.
		News news = position < _adapter.getCount() ? _adapter.getItem(position) : null;
		if (news != null)
		{
			Intent intent = new Intent(this,
					NewsActivity.class);
			intent.putExtra("NEWSINFO", news);
			intent.putExtra("intPOSITION", position);
			// The index of the last item: 10 items give 9.
			intent.putExtra("intLAST_POSITION",
					_adapter.getCount() - 1);
			startActivity(intent);
			// Marks the item read in memory so the list redraws it as read at once; NewsActivity
			// saves the read mark to the database.
			news.setAlreadyRead(1);
			_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * オプションメニュー作成のイベントハンドラ
	 * 
	 * @param menu
	 *            メニュー
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.news_info_list, menu);
		return true;
	}

	/**
	 * オプションメニューの選択時のイベントハンドラ
	 * 
	 * @param item
	 *            メニューアイテム
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.home:
				Intent intent = new Intent(this,
						TopMenuActivity.class);
				// Returns to an existing TopMenuActivity and removes the screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * お知らせのセット
	 */
	private void setNewsInfo()
	{
		// Read IDs are loaded anew on every load, so a reload keeps the read marks.
		_alreadyReadList = new NewsInfoDao(this).getAlreadyReadList();

		// With no read IDs stored, no item is marked.
		if (_alreadyReadList == null || _alreadyReadList.isEmpty())
		{
			return;
		}

		if (_news != null && !_news.isEmpty())
		{
			for (News news : _news)
			{
				// Linear search of the read IDs by equals for each item, so the cost grows with
				// items times read IDs.
				int i = _alreadyReadList.indexOf(news.getId());

				if (i >= 0) // 既読ID
				{
					news.setAlreadyRead(1);
				}
			}
		}
	}

	/**
	 * 内部クラス
	 * 
	 */
	private class GetNewsTask extends
			AsyncTask<Integer, Void, ArrayList<News>>
	{
		/**
		 * Records the mode for onPostExecute, which needs to know whether to clear the adapter.
		 */
		private Integer action = null;

		@Override
		protected void onPreExecute()
		{
			_isUpdate = true;
			progressDialog = new ProgressDialog(NewsListActivity.this); // メッセージダイアログ
			progressDialog.setMessage(getResources().getText(
					R.string.label_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected ArrayList<News> doInBackground(Integer... params)
		{
			ArrayList<News> list = null;

			if (params[0].equals(RELOAD))
			{
				action = RELOAD;
				if (_newsManager.reload())
				{
					list = _newsManager.getNewsList();
				}
			}
			else
			{
				action = NEXT;
				if (_newsManager.next())
				{
					list = _newsManager.getNewsList();
				}
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<News> result)
		{
			// Dismisses the dialog held in the shared field, the one this task's onPreExecute
			// created.
			progressDialog.dismiss();

			// APIの戻り値が0のときListViewのfooterをリムーブ
			if (result == null || result.size() == 0)
			{
				// An empty or failed result, from a reload or a next page, removes the footer and
				// leaves the current items as they are.
				_listView.removeFooterView(_footerView);
			}
			else
			{
				if (action.equals(RELOAD))
				{
					// Only a reload clears the list; a next page appends after the existing items.
					_adapter.clear();
				}

				// 取得したニュースをアダプタに追加する．
				for (News news : result)
				{
					_adapter.add(news);
				}

				// 次のページがない場合は，次へボタンを削除する．
				if (_newsManager.isEndPage())
				{
					_listView.removeFooterView(_footerView);
				}
				else if (_listView.getFooterViewsCount() == 0)
				{
					_listView.addFooterView(_footerView);
				}

				// 既読判定
				setNewsInfo();
			}

			// Called in both branches so the list redraws after every load.
			_adapter.notifyDataSetChanged();

			_isUpdate = false;
		}
	}
}
