/*
 * Lists the exhibitors that match the SearchExhibitorCondition received under "SEARCH_CONDITION".
 * Every onResume runs search() again: it queries ExhibitorDao and marks each hit with bookmark,
 * schedule and visited flags taken from ExhibitorStatusDao, so the flags are current again after
 * the user comes back from the detail screen. The adapter is created only on the first resume,
 * together with a map from section code to section name, and the hit-count toast is shown only
 * then. Later resumes clear the same adapter and refill it. Tapping a row opens ExhibitorActivity
 * with the condition and the chosen exhibitor.
 */
package jp.qualevel.procguide.jsap2014s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import jp.qualevel.procguide.adapter.ExhibitorListAdapter;
import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.SectionDao;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.ExhibitorListItem;
import jp.qualevel.procguide.model.SearchExhibitorCondition;
import jp.qualevel.procguide.model.Section;

/**
 * 展示者検索後の結果一覧画面
 */
public final class SearchExhibitorResultActivity extends CommonMenuActivity implements AdapterView.OnItemClickListener {
    /** リストビュー */
    private ListView _listView;

    /** カスタムアダプタ */
    private ArrayAdapter<ExhibitorListItem> _adapter;

    /** 検索条件 */
    private SearchExhibitorCondition _condition;

    /** 検索結果 */
    private ArrayList<Exhibitor> _exhibitors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトル設定のため、先にレイアウトを設定
        setContentView(R.layout.exhibitor_list);
        // The title can be set here because the layout was already set on the line above.
        setTitle(getString(R.string.label_search_result));

        // リファインパーツは非表示にする
        findViewById(R.id.refine_parts).setVisibility(View.GONE);

        // リスト表示
        _listView = (ListView) this.findViewById(R.id.exhibitor_list);

        // スクロール時のちらつき防止
        _listView.setScrollingCacheEnabled(false);

        // リストアイテムが選択された際のイベントを受け付ける
        _listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // search() runs on the UI thread on every resume. It also sets _condition and _exhibitors,
        // which the toast below and onItemClick use.
        ArrayList<ExhibitorListItem> results = search();

        // The adapter is null only on the first resume, so the section map, the adapter and the
        // hit-count toast are created or shown just once.
        if(_listView.getAdapter() == null) {
            // 分類コードと分類名の対応表からアダプタを生成
            SectionDao sectionDao = new SectionDao(this);
            ArrayList<Section> exhibitorSections = sectionDao.list();
            HashMap<String, String> categoryMap = new HashMap<String, String>();

            for(int i=0; i<exhibitorSections.size(); i++) {
                // If two sections share a code, the later one's name replaces the earlier one in
                // the map.
                categoryMap.put(exhibitorSections.get(i).getCode(), exhibitorSections.get(i).getName());
            }

            // The adapter starts empty; the shared clear-and-add code at the end of this method
            // fills it on every resume.
            _adapter = new ExhibitorListAdapter(this, new ArrayList<ExhibitorListItem>(), categoryMap);
            _listView.setAdapter(_adapter);

            String toastMessage = null;
            // With zero hits the no-hit message is used. Otherwise the count comes first, e.g. 12
            // results give "12" followed by the msg_hitcount text.
            if (_exhibitors != null && _exhibitors.size() == 0){
                toastMessage = getString(R.string.msg_nohit);
            } else {
                toastMessage = new StringBuilder(String.valueOf(_exhibitors.size())).append(getString(R.string.msg_hitcount)).toString();
            }
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
        }
        // Clearing first keeps repeated resumes from adding the same rows twice.
        _adapter.clear();

        for (ExhibitorListItem result : results){
            // ArrayAdapter.add notifies the list by default, so no explicit notifyDataSetChanged
            // call is made.
            _adapter.add(result);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        ExhibitorListItem result = (ExhibitorListItem) parent.getItemAtPosition(position);

        // Rows with no exhibitor are ignored and do not navigate.
        if(result.getExhibitor() != null) {
            // 詳細情報画面に遷移
            Intent intent = new Intent(SearchExhibitorResultActivity.this, ExhibitorActivity.class);
            // 引き継ぐ検索条件を設定
            intent.putExtra("SEARCH_CONDITION", _condition);
            // 詳細情報を渡す
            intent.putExtra("EXHIBITOR", result.getExhibitor());
            startActivity(intent);
        }
    }

    /**
     * Reads the condition from the launching intent again on every call, so each resume repeats
     * the same query. It pairs every exhibitor with its status flags and keeps the DAO's order.
     */
    private ArrayList<ExhibitorListItem> search() {

        ArrayList<ExhibitorListItem> exhibitorListItems = new ArrayList<ExhibitorListItem>();
        // 引き継ぐ検索条件を設定
        _condition = (SearchExhibitorCondition) getIntent().getSerializableExtra("SEARCH_CONDITION");

        ExhibitorDao exhibitorDao = new ExhibitorDao(this);
        // The raw result list is kept in a field because onResume uses its size for the hit-count
        // toast.
        _exhibitors = exhibitorDao.search(_condition);

        ExhibitorStatusDao exhibitorStatusDao = new ExhibitorStatusDao(this);
        // 各種ステータスの展示者コードリストを取得
        ArrayList<String> bookmarkList = exhibitorStatusDao.findBookmarkCodeList();
        ArrayList<String> scheduleList = exhibitorStatusDao.findScheduleCodeList();
        ArrayList<String> visitedList  = exhibitorStatusDao.findVisitedCodeList();

        for (Exhibitor exhibitor : _exhibitors) {
            ExhibitorListItem exhibitorListItem = new ExhibitorListItem();
            exhibitorListItem.setExhibitor(exhibitor);
            // Each flag is a List.contains check on the exhibitor code, so the work grows with the
            // number of hits times the size of each status list.
            exhibitorListItem.setBookmarkFlg(bookmarkList.contains(exhibitor.getCode()));
            exhibitorListItem.setScheduleFlg(scheduleList.contains(exhibitor.getCode()));
            exhibitorListItem.setVisitedFlg(visitedList.contains(exhibitor.getCode()));

            exhibitorListItems.add(exhibitorListItem);
        }
        return exhibitorListItems;
    }
}
