/*
 * Supplies the item views for a wheel picker: a subclass gives the item count and each item's
 * text, and getItem builds or reuses a view and puts that text into it. The layout comes from
 * setItemResource and the text view inside it from setItemTextResource. Both should be set before
 * the first view is built, because a reused view keeps the layout it was built with.
 */
package jp.qualevel.procguide.ui.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * WheelViewの項目アダプタ
 * Without an item layout each item is a plain centred TextView in black, for the wheel's light face.
 */
public abstract class AbstractWheelTextAdapter {
	/**
	 * Passed to setTextSize(float), so it is in scaled pixels.
	 */
	private static final int DEFAULT_TEXT_SIZE = 24;
	/**
	 * setPadding takes raw pixels, so this is 8 px above and below, not scaled for screen density.
	 */
	private static final int DEFAULT_PADDING = 8;
	private static final int DEFAULT_TEXT_COLOR = 0xFF000000;

	private Context _context;
	private LayoutInflater _inflater;
	private int _itemResource;
	private int _itemTextResource;

	protected AbstractWheelTextAdapter(Context context) {
		_context = context;
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemResource(int itemResource) {
		_itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		_itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Zero means no layout was set; Android resource IDs are never zero.
			if (_itemResource != 0) {
				view = _inflater.inflate(_itemResource, parent, false);
			} else {
				TextView textView = new TextView(_context);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(DEFAULT_TEXT_SIZE);
				textView.setTextColor(DEFAULT_TEXT_COLOR);
				textView.setPadding(0, DEFAULT_PADDING, 0, DEFAULT_PADDING);
				view = textView;
			}
		}
		TextView textView;
		// With no text ID set, the item view itself must be a TextView or the cast fails.
		if (_itemTextResource != 0) {
			textView = (TextView) view.findViewById(_itemTextResource);
		} else {
			textView = (TextView) view;
		}
		textView.setText(getItemText(index));
		return view;
	}
}
