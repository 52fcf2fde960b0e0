/*
 * Shows an exhibitor list that mixes separator rows for initials with exhibitor rows, and lets a
 * fast-scroll index jump to the separators. getView picks the layout from the item's initial flag.
 * Exhibitor rows turn comma-separated section codes into names through the map given to the
 * constructor. Their bookmark, schedule and visited icons follow flags already set on the item,
 * with no database lookup. The index letters come from the label_initials string. getSections
 * returns one entry per character, and getPositionForSection finds the separator row whose initial
 * equals that character.
 */
package jp.qualevel.procguide.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.ExhibitorListItem;
import jp.qualevel.procguide.util.StringUtils;

public final class ExhibitorListAdapter extends ArrayAdapter<ExhibitorListItem> implements SectionIndexer {

    /**
     * Each character is one index section, and section i stands for charAt(i) in both getSections
     * and getPositionForSection.
     */
    private String _sections;
    private LayoutInflater _inflater;
    /**
     * Maps a section code to its display name; the constructor replaces this initial empty map
     * with the caller's map.
     */
    private HashMap<String, String> _exhibitorSections = new HashMap<String, String>();

    public ExhibitorListAdapter(Context context, ArrayList<ExhibitorListItem> lstItems,
    		HashMap<String, String> exhibitorSections) {
        super(context, 0, lstItems);

        _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _sections = context.getString(R.string.label_initials);
        _exhibitorSections = exhibitorSections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExhibitorListItem exhibitorListItem = getItem(position);

        if (!exhibitorListItem.getInitialFlg()) {
            // A fresh view is inflated on every call and convertView is ignored, so a separator
            // layout is never reused for an exhibitor row or the reverse.
            View view = _inflater.inflate(R.layout.exhibitor_item, null);

            TextView exhibitorName = (TextView)view.findViewById(R.id.exhibitor_name);
            TextView exhibitorCode = (TextView)view.findViewById(R.id.exhibitor_code);
            TextView sections = (TextView)view.findViewById(R.id.exhibitor_sections);
            ImageView exhibitorBookmark = (ImageView)view.findViewById(R.id.bookmark_icon);
            ImageView exhibitorSchedule = (ImageView)view.findViewById(R.id.schedule_icon);
            ImageView exhibitorVisited = (ImageView)view.findViewById(R.id.visited_icon);

            String exhibitorSec = "";
            String[] arrSectionCodes;

            // セクションコードはカンマ区切りで設定されているため，分解して表示する
            if (!StringUtils.isBlank(exhibitorListItem.getExhibitor().getSectionCode())) {
                // Codes are split on bare commas with no trimming, so a code written as "3, 7"
                // yields " 7", which must match a map key exactly.
                arrSectionCodes = exhibitorListItem.getExhibitor().getSectionCode().split(",");
            }
            else {
                // A blank code gives an empty array, so the loop adds nothing and the sections
                // text is empty.
                arrSectionCodes = new String[0];
            }

            for (int i = 0; i < arrSectionCodes.length; i++) {
                // Each name is followed by two spaces; codes "3,7" mapped to "A" and "B" give the
                // text "A  B  ".
                exhibitorSec += _exhibitorSections.get(arrSectionCodes[i]) + "  ";
            }
            sections.setText(exhibitorSec);

            exhibitorName.setText(Html.fromHtml(exhibitorListItem.getExhibitor().getName()));

            exhibitorCode.setText(getContext().getString(R.string.exhibitor_list_boothnumber)
                    + exhibitorListItem.getExhibitor().getBoothNumber());

            exhibitorBookmark.setVisibility(exhibitorListItem.getBookmarkFlg()  ? View.VISIBLE : View.GONE);
            exhibitorSchedule.setVisibility(exhibitorListItem.getScheduleFlg() ? View.VISIBLE : View.GONE);
            exhibitorVisited.setVisibility(exhibitorListItem.getVisitedFlg() ? View.VISIBLE : View.GONE);

            return view;
        }
        else {
            View view = _inflater.inflate(R.layout.item_separator, null);

            TextView exhibitorIndex = (TextView)view.findViewById(R.id.separator_item);
            exhibitorIndex.setText(exhibitorListItem.getInitial());

            return view;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Searches from the requested section downward. If a letter has no separator, the nearest
        // earlier letter that has one is used. With sections "#ABC", touching C when only a B
        // separator exists returns B's row. Index 0 is never matched, so it falls through to
        // position 0. Each section tried scans the whole list.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // 先頭のセクションは検索しない
                if (i != 0 && getItem(j).getInitialFlg() && getItem(j).getInitial().equals(String.valueOf(_sections.charAt(i)))) {
                    return j;
                }
            }
        }
        // Reached for section 0, or when no separator matches any section from 1 up to the
        // requested one; either way the list jumps to its top.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0; only the section-to-position direction is implemented.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One single-character string per character of label_initials, in the same order
        // getPositionForSection indexes with charAt.
        String[] sections = new String[_sections.length()];
        for (int i = 0; i < _sections.length(); i++)
            sections[i] = String.valueOf(_sections.charAt(i));
        return sections;
    }
}
