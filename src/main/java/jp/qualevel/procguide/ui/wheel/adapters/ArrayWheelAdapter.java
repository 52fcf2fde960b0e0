/*
 * Shows each element of an array as one wheel item, in array order.
 */
package jp.qualevel.procguide.ui.wheel.adapters;

import android.content.Context;

/**
 * 配列の要素を表示するWheelViewアダプタ
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] _items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		_items = items;
	}

	@Override
	public int getItemsCount() {
		return _items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// A null element is shown as the text "null".
		return String.valueOf(_items[index]);
	}
}
