/*
 * Shows session categories in seminar_refine_item rows as a color bar beside the category name.
 * The bar's color is found at runtime by looking up a color resource named "category_" plus the
 * category code. When no such resource exists, category_default is used.
 */
package jp.qualevel.procguide.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.model.SessionCategory;

public final class SessionCategoryListAdapter extends ArrayAdapter<SessionCategory> {

    private Context _context;
    /**
     * The same list passed to the superclass; getView reads items from it by position directly.
     */
    private ArrayList<SessionCategory> _items;
    private LayoutInflater _inflater;

    public SessionCategoryListAdapter(Context context, ArrayList<SessionCategory> lstItems) {
        super(context, 0, lstItems);
        _items = lstItems;
        _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = _inflater.inflate(R.layout.seminar_refine_item, null);
        }

        SessionCategory item = _items.get(position);

        View vColorBar = view.findViewById(R.id.color_bar);
        Resources res = _context.getResources();
        // A code of "A1" looks up the color resource category_A1; getIdentifier returns 0 when no
        // such resource exists.
        int id = res.getIdentifier("category_"+item.getCode(), "color", _context.getPackageName());
        if(0 == id) {
            id = R.color.category_default;
        }
        // The resolved color resource id is turned into a color value and painted on the bar.
        vColorBar.setBackgroundColor(res.getColor(id));

        TextView category = (TextView)view.findViewById(R.id.refine_category);
        category.setText(item.getName());

        return view;
    }
}
