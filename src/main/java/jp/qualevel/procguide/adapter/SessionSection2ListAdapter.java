/*
 * Lists small-section names for refining a search. Separator items become heading rows showing
 * their separator text. Every other item becomes a row showing only its session's second section.
 * A new view is inflated on each call, chosen by the item's separator flag.
 */
package jp.qualevel.procguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.SessionListItem;

/**
 * 小セクションリストアイテムを格納するアダプター
 *
 */
public final class SessionSection2ListAdapter extends ArrayAdapter<SessionListItem> {

    /** リストアイテム */
    private ArrayList<SessionListItem> _items;
    /** インフレータ */
    private LayoutInflater _inflater;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param sessionItems リストアイテム
     */
    public SessionSection2ListAdapter(Context context, ArrayList<SessionListItem> sessionItems) {
        super(context, 0, sessionItems);
        // The same list object is handed to the base class, so _items.get(position) and
        // getItem(position) yield the same element.
        _items = sessionItems;
        _inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * アダプターのビューに詳細情報を格納して返す
     *
     * @param position リストアイテムの位置
     * @param convertView コンバートビュー
     * @param parent 親
     * @return 設定されたビュー
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        //取得対象データを取得する。
        SessionListItem sessionItem = _items.get(position);

        // A false separator flag selects the refine row; a true one selects the heading row.
        if (!sessionItem.getSepFlg()) {
            v = _inflater.inflate(R.layout.seminar_refine_item, null);
            TextView tv = (TextView) v.findViewById(R.id.refine_category);
            // Set as raw text without HTML parsing, so any markup in section2 appears literally;
            // the session must be non-null for non-separator items.
            tv.setText(sessionItem.getSession().getSection2());
        } else {
            v = _inflater.inflate(R.layout.item_separator, null);
            TextView item = (TextView) v.findViewById(R.id.separator_item);
            // Heading rows show only the separator text.
            item.setText(sessionItem.getSepItem());
        }

        return v;
    }

}
