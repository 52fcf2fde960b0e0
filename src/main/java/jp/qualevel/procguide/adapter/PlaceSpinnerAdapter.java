/*
 * Shows Place items in a spinner by getScreenPlace(). The base ArrayAdapter inflates and recycles
 * the rows, and each override replaces the text that the base set from the item's toString().
 */
package jp.qualevel.procguide.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.qualevel.procguide.model.Place;

/**
 * 会場選択スピナーアダプタ
 */
public final class PlaceSpinnerAdapter extends ArrayAdapter<Place> {

	public PlaceSpinnerAdapter(Context context, ArrayList<Place> places) {
		super(context, android.R.layout.simple_spinner_item, places);
		// The open list uses the platform's dropdown row layout, while the closed spinner keeps
		// simple_spinner_item.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because both platform layouts have a TextView as their root.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getScreenPlace());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getScreenPlace());
		return view;
	}
}
