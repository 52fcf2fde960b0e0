/*
 * Shows SessionCategory items in a spinner by their names. The base ArrayAdapter inflates and
 * recycles android.R.layout.simple_spinner_item rows, and both overrides then replace the row text
 * with getName(), so the item's toString() is never what the user sees.
 */
package jp.qualevel.procguide.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.qualevel.procguide.model.SessionCategory;

/**
 * カテゴリ選択スピナーアダプタ
 */
public final class CategorySpinnerAdapter extends ArrayAdapter<SessionCategory> {

	public CategorySpinnerAdapter(Context context, ArrayList<SessionCategory> categories) {
		super(context, android.R.layout.simple_spinner_item, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// No dropdown resource is set, so the open list reuses the closed spinner's row layout.
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}
}
