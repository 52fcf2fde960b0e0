/*
 * Lists News items in news_item rows, showing the creation date and the plain message. Read items
 * are marked by background: a getAlreadyRead() value of 1 gets the newsinfo_read_item drawable,
 * and any other value gets the platform's light screen background.
 */
package jp.qualevel.procguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.News;

public final class NewsListAdapter extends ArrayAdapter<News> {

    /**
     * Kept to reach the resources that supply the two background drawables.
     */
    private Context _context;
    private LayoutInflater _inflater;

    public NewsListAdapter(Context context, ArrayList<News> lstItems) {
        super(context, 0, lstItems);
        _context = context;
        _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = _inflater.inflate(R.layout.news_item, null);
        }

        News item = getItem(position);
        // A null item leaves a recycled row's previous contents in place.
        if (item != null) {
            TextView date = (TextView)view.findViewById(R.id.newsinfo_date);
            TextView message = (TextView)view.findViewById(R.id.newsinfo_message);

            date.setText(item.getCreateDate());
            message.setText(item.getPlainMessage());

            LinearLayout newsLayout = (LinearLayout)view.findViewById(R.id.news_layout);
            // Both branches set a background so a recycled row never keeps the read shading of
            // another item.
            if (item.getAlreadyRead() == 1) {
                newsLayout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.newsinfo_read_item));
            }
            else {
                newsLayout.setBackgroundDrawable(_context.getResources().getDrawable(android.R.drawable.screen_background_light));
            }
        }

        return view;
    }
}
