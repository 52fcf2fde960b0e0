/*
 * Shows session dates, held as yyyy/MM/dd strings, in seminar_refine_item rows. Each getView
 * parses the row's string and puts the formatted date into the refine_category text view.
 */
package jp.qualevel.procguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.util.DateUtils;

public final class SessionDateListAdapter extends ArrayAdapter<String> {

    /**
     * The same list passed to the superclass, read by position in getView.
     */
    private ArrayList<String> _items;
    private LayoutInflater _inflater;

    public SessionDateListAdapter(Context context, ArrayList<String> lstItems) {
        super(context, 0, lstItems);
        _items = lstItems;
        _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = _inflater.inflate(R.layout.seminar_refine_item, null);
        }

        // The string must be in yyyy/MM/dd form; it is turned into a Date only so getScreenDate
        // can format it.
        Date item = DateUtils.string2Date(_items.get(position), "yyyy/MM/dd");

        TextView category = (TextView)view.findViewById(R.id.refine_category);
        category.setText(DateUtils.getScreenDate(item));

        return view;
    }
}
