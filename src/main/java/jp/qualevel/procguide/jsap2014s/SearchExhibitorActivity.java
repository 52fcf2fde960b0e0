/*
 * Screen that collects a booth number and a free-word keyword and, when the search button is
 * pressed, packs both into a SearchExhibitorCondition that is sent under the key
 * "SEARCH_CONDITION" to SearchExhibitorResultActivity. onCreate registers this activity as the
 * focus listener of both text fields and the click listener of both image buttons, and onClick
 * tells the buttons apart by view id. A search is refused with an OK-only dialog when
 * StringUtils.isBlank holds for both fields. The soft keyboard starts hidden and is closed
 * whenever either field loses focus.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.qualevel.procguide.model.SearchExhibitorCondition;
import jp.qualevel.procguide.util.StringUtils;

/**
 * 展示者検索
 */
public final class SearchExhibitorActivity extends CommonMenuActivity implements View.OnFocusChangeListener, View.OnClickListener {
    /** ブース欄 */
    private EditText _searchBooth;

    /** ブースキーワード */
    private EditText _searchExhibitorContent;

    /** クリアボタン */
    private ImageButton _clearButton;

    /** 検索ボタン */
    private ImageButton _searchButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature has to be requested before setContentView, because Android
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // ソフトウェアキーボードは見えない状態にする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // レイアウト設定
        setContentView(R.layout.search_exhibitor);
        // This runs after setContentView so the custom title layout is applied; window_title,
        // looked up next, lives in that title layout.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.search_window_title);

        // ヘッダ
        TextView windowTitle = (TextView) findViewById(R.id.window_title);

        windowTitle.setText(getString(R.string.dashboard_menu_boothsearch));

        // ブース番号
        _searchBooth = (EditText) findViewById(R.id.search_booth);
        // フリーワード
        _searchExhibitorContent = (EditText) findViewById(R.id.search_exhibitor_content);

        //クリアボタン
        _clearButton = (ImageButton) findViewById(R.id.clear_btn);
        //検索ボタン
        _searchButton = (ImageButton) findViewById(R.id.search_btn);

        // フォーカス状態の変更を受け取る
        _searchBooth.setOnFocusChangeListener(this);
        // Both fields share one listener, so leaving either of them runs the same keyboard-closing
        // code in onFocusChange.
        _searchExhibitorContent.setOnFocusChangeListener(this);
        // クリアボタンが押下された際のイベントを受け付ける
        _clearButton.setOnClickListener(this);
        // 検索ボタンが押下された際のイベントを受け付ける
        _searchButton.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only losing focus is handled; when a field gains focus, showing the keyboard is left to
        // the system.
        if(!hasFocus) {
            // フォーカスが外れた場合はキーボードを強制的にたたむ
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token of the view that just lost focus is used, and flag 0 asks for no
            // special hide behavior.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the clear and search ids are handled; any other id reaches the empty default and
        // does nothing.
        switch (view.getId()) {
            case R.id.clear_btn:
                // Clearing only empties both fields; it starts no search and shows no message.
                _searchBooth.setText("");
                _searchExhibitorContent.setText("");
            break;

            case R.id.search_btn:

                // For example, with an empty booth field and only spaces in the keyword field,
                // both strings are blank as judged by StringUtils.isBlank, so the dialog is shown
                // instead of the result screen.
                if(isBlankKeyword()) {
                    // いずれも入力されていない場合
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchExhibitorActivity.this);
                    // The OK button only closes the dialog, leaving the user on this screen with
                    // the input unchanged.
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 何も行わない
                        }});
                    builder.setMessage(R.string.msg_keyword_blank);
                    builder.show();
                }
                else {
                    // どれか1つ以上のキーワードが入力されている場合
                    Intent intent = new Intent(SearchExhibitorActivity.this, SearchExhibitorResultActivity.class);
                    // 引き継ぐ検索条件を設定
                    SearchExhibitorCondition condition = new SearchExhibitorCondition();
                    // The raw text is stored without trimming, so a field the user left empty is
                    // passed on as an empty string.
                    condition.setBooth(_searchBooth.getText().toString());
                    condition.setExhibitorContent(_searchExhibitorContent.getText().toString());

                    // This key has to match the one SearchExhibitorResultActivity.search reads
                    // from its intent.
                    intent.putExtra("SEARCH_CONDITION", condition);
                    startActivity(intent);
                }
            break;

            default:
        }
    }

    /**
     * いずれの検索文字列も空文字かどうか判定する
     * @return true:いずれも空文字 false:どれか1つ以上の文字列は入力されている
     */
    private boolean isBlankKeyword() {
        // Because the two checks are joined with &&, text in either field is enough to allow a
        // search.
        return (StringUtils.isBlank(_searchBooth.getText().toString())
                && StringUtils.isBlank(_searchExhibitorContent.getText().toString()));
    }

}
