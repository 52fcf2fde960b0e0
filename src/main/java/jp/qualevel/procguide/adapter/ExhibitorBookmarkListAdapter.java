/*
 * Builds the rows of an exhibitor list, reusing bookmark_item rows. For each row, getView fills in
 * the booth number, the name parsed as HTML and the first URL. It then looks up the status stored
 * for the exhibitor's code through ExhibitorStatusDao. The schedule and visited icons are shown
 * only when the matching flag equals ExhibitorStatus.TRUE. A new DAO is built and queried on every
 * getView call, so each row drawn costs one findByCode lookup.
 */
package jp.qualevel.procguide.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.ExhibitorStatus;

public final class ExhibitorBookmarkListAdapter extends ArrayAdapter<Exhibitor> {

    /**
     * Obtained once in the constructor and used only when the list hands getView no recycled row.
     */
    private LayoutInflater _inflater;

    public ExhibitorBookmarkListAdapter(Context context, ArrayList<Exhibitor> lstItems) {
        // Resource id 0 is passed because getView is overridden and inflates bookmark_item itself.
        super(context, 0, lstItems);
        _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = _inflater.inflate(R.layout.bookmark_item, null);
        }

        Exhibitor exhibitor = getItem(position);

        TextView exhibitorBoothNumber = (TextView)view.findViewById(R.id.title_text);
        TextView exhibitorName = (TextView)view.findViewById(R.id.body_text);
        TextView exhibitorWebpage = (TextView)view.findViewById(R.id.body_subtext);

        if(exhibitor != null) {
            // The localized booth label is joined directly to the booth number, with no separator
            // added here.
            exhibitorBoothNumber.setText(getContext().getString(R.string.exhibitor_list_boothnumber) +
                    exhibitor.getBoothNumber());
            exhibitorName.setText(Html.fromHtml(exhibitor.getName()));
            exhibitorWebpage.setText(exhibitor.getUrl1());
        }

        // スケジュール追加済み、訪問済みはアイコン表示する
        ImageView scheduleIcon = (ImageView)view.findViewById(R.id.schedule_icon);
        // A new DAO is created per row drawn rather than held in a field.
        ExhibitorStatusDao exhibitorStatusDao = new ExhibitorStatusDao(getContext());
        ExhibitorStatus exhibitorStatus = exhibitorStatusDao.findByCode(exhibitor.getCode());
        // Both branches set visibility because a recycled row would otherwise keep the icon state
        // of the exhibitor it showed before.
        if ((exhibitorStatus != null) &&
                (ExhibitorStatus.TRUE.equals(exhibitorStatus.getScheduleFlg()))
                ) {
            scheduleIcon.setVisibility(View.VISIBLE);
        }
        else {
            scheduleIcon.setVisibility(View.GONE);
        }

        // Uses the same status record as the schedule icon, so one lookup serves both icons.
        ImageView visitedIcon = (ImageView)view.findViewById(R.id.visited_icon);
        if ((exhibitorStatus != null) &&
                (ExhibitorStatus.TRUE.equals(exhibitorStatus.getVisitedFlg()))
           ) {
            visitedIcon.setVisibility(View.VISIBLE);
        }
        else {
            visitedIcon.setVisibility(View.GONE);
        }

        return view;
    }
}
