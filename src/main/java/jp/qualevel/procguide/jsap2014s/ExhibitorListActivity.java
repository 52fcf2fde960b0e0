/*
 * Lists exhibitors in rows grouped under a header row for each initial, with a search box and a
 * category dialog to narrow the list. onCreate builds the section code-to-name map the adapter
 * uses and loads all exhibitors and bookmarks; onResume rebuilds the rows from _allExhibitors,
 * adds schedule and visited flags, and takes the dialog's category choices from the section codes
 * found in those exhibitors. Typing rebuilds the rows from a query on the word and selected codes.
 * The dialog's search button rebuilds them from a query that also passes _exhibitionCode. Both
 * paths share _filterWord and _selectedCategoryCodes, which a tap on a row passes to the detail
 * screen.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import jp.qualevel.procguide.adapter.ExhibitorListAdapter;
import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.SectionDao;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.ExhibitorListItem;
import jp.qualevel.procguide.model.Section;
import jp.qualevel.procguide.ui.IndexableListView;
import jp.qualevel.procguide.util.StringUtils;

/**
 * 出展社一覧画面のActivity.
 */
public final class ExhibitorListActivity extends CommonMenuActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /** 出展者一覧を表示するLayout */
    private IndexableListView _listView;

    /** リストアイテムをフィルタするためのEditView */
    private EditText _filterText;

    /* リストアイテムのアダプタ */
    private ArrayAdapter<ExhibitorListItem> _adapter;

    /** 出展者の一覧 */
    private ArrayList<Exhibitor> _allExhibitors;

    /** ブックマークされた出展者の一覧 */
    private ArrayList<Exhibitor> _bookmarkExhibitors;

    /** 出展者DAO */
    private ExhibitorDao _exhibitorDao;

    /** 出展者一覧表示時のUI */
    private LinearLayout _refineParts;

    /** 絞込みボタン */
    private ImageButton _categoryButton;

    /** カテゴリ名の配列 */
    private String[] _arrCategories;

    /** カテゴリコードの配列 */
    private String[] _arrCategoryCodes;

    /** カテゴリのチェック状態(選択時) */
    private boolean[] _arrCheck;

    /** 選択したカテゴリコード */
    private ArrayList<String> _selectedCategoryCodes = new ArrayList<String>();

    /** カテゴリコードとカテゴリ名をマッピングするMAP */
    private HashMap<String, String> _categoryMap = new HashMap<String, String>();

    /** DB検索で使う開催年度 */
    private String _exhibitionCode = null;

    /**
     * Last text typed into the search box; it stays null until the first change and is reused by
     * the dialog search and the detail screen.
     */
    private String _filterWord = null;

    /**
     * 生成処理.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, and the custom title layout is
        // set only after it, so these calls must stay in this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Keeps the keyboard hidden when the screen opens, even though the search box can take
        // focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.exhibitor_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.exhibitor_list_window_title);
        TextView windowTitle = (TextView) findViewById(R.id.window_title);
        windowTitle.setText(R.string.dashboard_sec_exhibitor);

        // カテゴリ絞込みボタン
        _categoryButton = (ImageButton) findViewById(R.id.exhibitor_category_btn);
        _categoryButton.setOnClickListener(this);

        // filter edit text
        _filterText = (EditText) findViewById(R.id.exhibitor_search_box);
        _filterText.addTextChangedListener(_filterTextWatcher);

        // 絞り込みUI
        _refineParts = (LinearLayout) findViewById(R.id.refine_parts);

        // カテゴリのMAP作成
        SectionDao sectionDao = new SectionDao(this);
        // A code that occurs twice keeps the name of the later section; the adapter receives the
        // same map to show category names.
        ArrayList<Section> exhibitorSections = sectionDao.list();
        for (int i = 0; i < exhibitorSections.size(); i++) {
            _categoryMap.put(exhibitorSections.get(i).getCode(),
                    exhibitorSections.get(i).getName());
        }

        // The adapter starts empty; onResume fills it through reloadListItems.
        _adapter = new ExhibitorListAdapter(this,
                new ArrayList<ExhibitorListItem>(), _categoryMap);
        _listView = (IndexableListView) this.findViewById(R.id.exhibitor_list);
        _listView.setScrollingCacheEnabled(false);
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(this);
        // Fast scroll starts on; the text watcher turns it off while a search word is entered.
        _listView.setFastScrollEnabled(true);

        _exhibitorDao = new ExhibitorDao(this);
        // _allExhibitors feeds reloadListItems; the text watcher later replaces it with the
        // filtered result, so after a search a resume rebuilds from that narrower list.
        _allExhibitors = _exhibitorDao.list();
        _bookmarkExhibitors = _exhibitorDao.bookmarkList();

        // キーボードの完了ボタンのイベントをリッスンし、完了ボタンが押された際にキーボードを非表示にする。
        _filterText
                .setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Only the Done action hides the keyboard, but true is returned for every
                        // action, so all editor actions are treated as handled here.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    v.getWindowToken(), 0);
                        }
                        return true;
                    }
                });
    }

    /**
     * リスナー.
     */
    private TextWatcher _filterTextWatcher = new TextWatcher() {

        // フィルタする文言が変更されたとき
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // A header row is added each time the initial differs from the row before, so for
            // initials A, A, B the rows are header A, exhibitor, exhibitor, header B, exhibitor;
            // results sorted by initial therefore get one header per initial.
            String preInitial = "";
            _adapter.clear();

            // A new DAO is made on each change, so every keystroke runs a fresh query.
            ExhibitorDao dao = new ExhibitorDao(ExhibitorListActivity.this);

            // 検索ワード＆カテゴリで絞り込んだリストを取得
            _filterWord = s.toString();
            // Overwrites _allExhibitors with the filtered result; the second argument is null
            // here, while the dialog search passes _exhibitionCode.
            _allExhibitors = dao.listRefineBySearchWord(_filterWord,
                    null, _selectedCategoryCodes);

            // Bookmarks are read again on each change so the flags match the current data.
            _bookmarkExhibitors = dao.bookmarkList();

            for (Exhibitor exhibitor : _allExhibitors) {

                if (!preInitial.equals(exhibitor.getInitial())) {
                   ExhibitorListItem exhibitorItem = new ExhibitorListItem();
                    exhibitorItem.setInitialFlg(true);
                    exhibitorItem.setInitial(exhibitor.getInitial());
                    _adapter.add(exhibitorItem);
                    preInitial = exhibitor.getInitial();
                }

                ExhibitorListItem exhibitorItem = new ExhibitorListItem();
                exhibitorItem.setExhibitor(exhibitor);
                // Only the bookmark flag is set on this path; schedule and visited flags are set
                // only in reloadListItems.
                exhibitorItem.setBookmarkFlg(isBookmarkExhibitor(
                        _bookmarkExhibitors, exhibitor));
                _adapter.add(exhibitorItem);

            }

            // 絞り込みがない場合に限り、高速スクロール機能を有効にする。
            if (StringUtils.isBlank(s.toString())) {
                // The test looks only at the text, so fast scroll comes back on for a blank word
                // even when categories are selected.
                _listView.setFastScrollEnabled(true);
            } else {
                _listView.setFastScrollEnabled(false);
            }

        }

        // Only onTextChanged acts; the other two callbacks are required by the interface and do
        // nothing.
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each return to the front, so bookmark, schedule and visited flags are read
        // again; it also clears the selected categories but leaves the search box text as it is.
        reloadListItems();

    }

    /**
     * イベントリスナ.
     * 
     * @param parent リストアイテムのアダプタ
     * @param view クリックされたビュー
     * @param position クリックされたアイテム
     * @param id 行のID
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // Header rows carry no exhibitor, so a tap on one opens nothing.
        ExhibitorListItem exhibitorItem = (ExhibitorListItem) parent
                .getItemAtPosition(position);

        if (exhibitorItem.getExhibitor() != null) {
            // 出展者を出展者詳細画面に受け渡す
            Intent intent = new Intent(this, ExhibitorActivity.class);
            intent.putExtra("EXHIBITOR", exhibitorItem.getExhibitor());

            // The word is null if nothing was ever typed; the selected codes go with it so the
            // detail screen gets the same narrowing.
            intent.putExtra("strSEARCHWORD", _filterWord);
            intent.putExtra("strEXHIBITOR_SECTIONS", _selectedCategoryCodes);

            startActivity(intent);
        }

    }
    
    /**
     * イベントリスナ.
     * 
     * @param v クリックされたビュー
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.exhibitor_category_btn:
            // カテゴリ候補を取得し、ダイアログを開く。
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
            dialog.setContentView(R.layout.category_dialog);
            dialog.setTitle(R.string.exhibitor_category);

            // ListViewをセットする。
            final ListView listView = (ListView) dialog
                    .findViewById(R.id.category_list);
            // The choices come from _arrCategories, which reloadListItems fills in onResume before
            // the button can be pressed.
            listView.setAdapter(new CategoryAdapter(this,
                    android.R.layout.simple_list_item_multiple_choice,
                    _arrCategories));
            // _arrCheck is rebuilt with the same length as _arrCategories, so every row index has
            // a stored check state.
            for (int i = 0; i < listView.getCount(); i++) {
                listView.setItemChecked(i, _arrCheck[i]);
            }

            // Search Button Listener
            ImageButton searchButton = (ImageButton) dialog
                    .findViewById(R.id.search_btn);
            searchButton.setOnClickListener(new View.OnClickListener() {
                // Search Button Clicked.
                public void onClick(View v) {

                    // This search does not replace _allExhibitors and reuses _bookmarkExhibitors
                    // without reading them again.
                    _adapter.clear();
                    ArrayList<Exhibitor> exhibitors;
                    ExhibitorDao exhibitorDao = new ExhibitorDao(
                            ExhibitorListActivity.this);
                    // DBから出展社情報を取得する
                    // 検索ワードとカテゴリで絞り込む
                    exhibitors = exhibitorDao
                            .listRefineBySearchWordAndSection(_filterWord, _exhibitionCode, _selectedCategoryCodes);
                    // Headers are added the same way as in the text watcher: one row each time the
                    // initial changes.
                    String preInitial = "";
                    for (int i = 0; i < exhibitors.size(); i++) {
                        Exhibitor exhibitor = exhibitors.get(i);
                        ExhibitorListItem exhibitorItem = new ExhibitorListItem();
                        
                        if (!preInitial.equals(exhibitor.getInitial())) {
                            exhibitorItem = new ExhibitorListItem();
                            exhibitorItem.setInitialFlg(true);
                            exhibitorItem.setInitial(exhibitor.getInitial());
                            _adapter.add(exhibitorItem);
                            preInitial = exhibitor.getInitial();
                        }
                        
                        exhibitorItem = new ExhibitorListItem();
                        exhibitorItem.setExhibitor(exhibitor);
                        exhibitorItem.setBookmarkFlg(isBookmarkExhibitor(_bookmarkExhibitors, exhibitor));
                        _adapter.add(exhibitorItem);
                        
                    }
                    _adapter.notifyDataSetChanged();
                    dialog.dismiss();
                    // The count covers exhibitors only, not headers; 3 exhibitors under 2 initials
                    // make 5 rows, but the message starts with 3.
                    String message = exhibitors.size() + getString(R.string.msg_hitcount);
                    Toast.makeText(ExhibitorListActivity.this, message,
                            Toast.LENGTH_SHORT).show();
                }
            });

            // Reset Button Listener
            ImageButton resetButton = (ImageButton) dialog
                    .findViewById(R.id.reset_btn);
            resetButton.setOnClickListener(new View.OnClickListener() {
                // Reset Button Clicked.
                public void onClick(View v) {
                    // Reset only clears the checks and the selection; the list keeps its rows
                    // until search is pressed.
                    for (int i = 0; i < listView.getCount(); i++) {
                        listView.setItemChecked(i, false);
                    }
                    // A new list is assigned instead of clearing the old one, so a list already
                    // given to an earlier intent is not changed.
                    _selectedCategoryCodes = new ArrayList<String>();
                    _arrCheck = new boolean[_arrCategories.length];
                }
            });

            // リストのアイテムをクリックしたとき
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Copies this row's checked state into both the selected codes and _arrCheck,
                    // so the next dialog opens with the same checks.
                    if (listView.isItemChecked(position)) {
                        _selectedCategoryCodes.add(_arrCategoryCodes[position]);
                        _arrCheck[position] = true;
                    } else {
                        _selectedCategoryCodes
                                .remove(_arrCategoryCodes[position]);
                        _arrCheck[position] = false;
                    }
                }
            });

            // ダイアログを開く
            dialog.show();
            break;
        default:
            break;
        }
    }

    /**
     * 出展社リスト再読み込み処理.
     */
    private void reloadListItems() {

        // DBから出展社情報を取得する
        _adapter.clear();
        // A blank exhibition code fetches bookmarks for all exhibitions; otherwise only that
        // exhibition's bookmarks are fetched.
        if (StringUtils.isBlank(_exhibitionCode)) {
            // すべてお気に入りデータを取得
            _bookmarkExhibitors = _exhibitorDao.bookmarkList();
        } else {
            // 指定年度のお気に入り情報を取得
            _bookmarkExhibitors = _exhibitorDao
                    .bookmarkListByExhibitionCode(_exhibitionCode);
        }

        String preInitial = "";
        // Linked sets drop repeats and keep the order in which codes are first found across the
        // exhibitors.
        Set<String> categorySet = new LinkedHashSet<String>();
        Set<String> categoryCodeSet = new LinkedHashSet<String>();

        ExhibitorStatusDao exhibitorStatusDao = new ExhibitorStatusDao(this);
        // The schedule and visited code lists are read once and then looked up with contains for
        // each exhibitor.
        ArrayList<String> scheduleList = exhibitorStatusDao
                .findScheduleCodeList();
        ArrayList<String> visitedList = exhibitorStatusDao
                .findVisitedCodeList();

        // リストを表示させる
        for (Exhibitor exhibitor : _allExhibitors) {
            ExhibitorListItem exhibitorItem = new ExhibitorListItem();

            // Header rows are inserted by the same initial-change rule as the two search paths.
            if (!preInitial.equals(exhibitor.getInitial())) {
                exhibitorItem = new ExhibitorListItem();
                exhibitorItem.setInitialFlg(true);
                exhibitorItem.setInitial(exhibitor.getInitial());
                _adapter.add(exhibitorItem);
                preInitial = exhibitor.getInitial();
            }

            exhibitorItem = new ExhibitorListItem();
            exhibitorItem.setExhibitor(exhibitor);
            exhibitorItem.setBookmarkFlg(isBookmarkExhibitor(
                    _bookmarkExhibitors, exhibitor));
            exhibitorItem.setScheduleFlg(scheduleList.contains(exhibitor
                    .getCode()));
            exhibitorItem
                    .setVisitedFlg(visitedList.contains(exhibitor.getCode()));
            _adapter.add(exhibitorItem);

            // 出展社があるカテゴリを取得
            String[] arrCategories;
            // カテゴリ絞込みの選択肢
            if (!StringUtils.isBlank(exhibitor.getSectionCode())) {
                // Section codes are comma-separated, so "S1,,S2" splits into "S1", "", "S2"; the
                // blank piece and any code missing from _categoryMap are skipped below.
                arrCategories = exhibitor.getSectionCode().split(",");
            } else {
                arrCategories = new String[0];
            }
            for (int i = 0; i < arrCategories.length; i++) {
                if (!StringUtils.isBlank(arrCategories[i])
                        && _categoryMap.get(arrCategories[i]) != null) {
                    categorySet.add(_categoryMap.get(arrCategories[i]));
                    categoryCodeSet.add(arrCategories[i]);
                }
            }
        }

        // カテゴリ一覧を設定する。
        _arrCategories = categorySet.toArray(new String[categorySet.size()]);
        _arrCategoryCodes = categoryCodeSet.toArray(new String[categoryCodeSet
                .size()]);
        // Every reload clears the check state shown in the dialog and the selection, as the reset
        // button does.
        _selectedCategoryCodes = new ArrayList<String>();
        _arrCheck = new boolean[_arrCategories.length];

        // Shows the search and category controls once the list and choices are ready.
        _refineParts.setVisibility(View.VISIBLE);
        _listView.setFastScrollEnabled(true);
    }

    /**
     * ブックマークされた出展社かどうか.
     * 
     * @param bookmarkExhibitors 出展社一覧
     * @param exhibitor 処理対象の出展社
     * @return ブックマークされた出展社かどうか
     */
    private boolean isBookmarkExhibitor(
            ArrayList<Exhibitor> bookmarkExhibitors, Exhibitor exhibitor) {
        // Linear scan comparing codes with equals; it stops at the first match, so each exhibitor
        // costs at most one pass over the bookmarks.
        for (Exhibitor bookmarkExhibitor : bookmarkExhibitors) {
            if (bookmarkExhibitor.getCode().equals(exhibitor.getCode())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows each category name in the given row layout's text1 view, using the fixed
     * primary_text_light color.
     */
    private static class CategoryAdapter extends ArrayAdapter<String> {
        LayoutInflater _inflater;

        int _resourceId;

        public CategoryAdapter(Context context, int textViewResourceId,
                String[] objects) {
            super(context, textViewResourceId, objects);
            _inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            _resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a row only when no recycled view is passed in; a reused row just gets new
            // text and color.
            if (view == null) {
                view = _inflater.inflate(_resourceId, null);
            }
            TextView t = (TextView) view.findViewById(android.R.id.text1);
            t.setText(getItem(position));

            int color = getContext().getResources().getColor(
                    android.R.color.primary_text_light);
            t.setTextColor(color);
            return view;

        }
    }

}
