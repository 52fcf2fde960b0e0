package jp.qualevel.procguide.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import jp.qualevel.procguide.ui.wheel.adapters.AbstractWheelTextAdapter;

/**
 * 縦方向のホイール
 * Shows the visible items around the current one, the current one in the middle band.
 * Dragging moves the items; on release the nearest item stays as the current one, and a tap
 * on an item above or below the band makes it the current one.
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SELECTOR_COLOR = 0x33000000;
	/** 明るい面: 項目の暗い文字がダイアログの暗い背景の上でも読めるように */
	private static final int FACE_COLOR = 0xFFFFFFFF;

	private AbstractWheelTextAdapter _adapter;
	private int _currentItem;
	private int _visibleItems;
	private boolean _cyclic;

	/** 中央からのずれ(px) */
	private int _scrollingOffset;
	private float _lastTouchY;
	private float _downY;
	private boolean _moved;
	private int _touchSlop;

	private int _itemHeight;
	private int _itemWidth;
	private ArrayList<View> _itemViews = new ArrayList<View>();
	private Paint _selectorPaint;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_visibleItems = DEFAULT_VISIBLE_ITEMS;
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		_selectorPaint = new Paint();
		_selectorPaint.setColor(SELECTOR_COLOR);
		setBackgroundColor(FACE_COLOR);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		_adapter = adapter;
		_itemViews.clear();
		_itemHeight = 0;
		_itemWidth = 0;
		_currentItem = 0;
		_scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (_cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		_currentItem = index;
		_scrollingOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return _currentItem;
	}

	public void setVisibleItems(int count) {
		_visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		_cyclic = isCyclic;
		invalidate();
	}

	private int getItemsCount() {
		if (_adapter == null) {
			return 0;
		}
		return _adapter.getItemsCount();
	}

	private View getItemView(int index, View convertView) {
		View view = _adapter.getItem(index, convertView, null);
		// items are not children of a layout, so they get their layout params here
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	private void measureItems() {
		if (_itemHeight != 0) {
			return;
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		View view = null;
		for (int i = 0; i < getItemsCount(); i++) {
			view = getItemView(i, view);
			view.measure(unspecified, unspecified);
			_itemHeight = Math.max(_itemHeight, view.getMeasuredHeight());
			_itemWidth = Math.max(_itemWidth, view.getMeasuredWidth());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureItems();
		int width = resolveSize(_itemWidth, widthMeasureSpec);
		int height = resolveSize(_itemHeight * _visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		measureItems();
		if (count == 0 || _itemHeight == 0) {
			return;
		}
		int width = getWidth();
		int centerTop = (getHeight() - _itemHeight) / 2;
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(_itemHeight, MeasureSpec.EXACTLY);

		// one more item on each side than fits, so items slide in while dragging
		int half = _visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = _currentItem + i;
			if (_cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			int slot = i + half;
			while (_itemViews.size() <= slot) {
				_itemViews.add(null);
			}
			View item = getItemView(index, _itemViews.get(slot));
			_itemViews.set(slot, item);
			item.measure(widthSpec, heightSpec);
			item.layout(0, 0, width, _itemHeight);

			canvas.save();
			canvas.translate(0, centerTop + i * _itemHeight + _scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawRect(0, centerTop, width, centerTop + _itemHeight, _selectorPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0 || _itemHeight == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_lastTouchY = event.getY();
			_downY = event.getY();
			_moved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - _downY) > _touchSlop) {
				_moved = true;
			}
			if (_moved) {
				int distance = (int) (event.getY() - _lastTouchY);
				_lastTouchY += distance;
				scroll(distance);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!_moved) {
				int row = Math.round((event.getY() - getHeight() / 2f) / _itemHeight);
				setCurrentItem(_currentItem + row);
			}
			_scrollingOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			_scrollingOffset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	private void scroll(int distance) {
		int count = getItemsCount();
		_scrollingOffset += distance;
		while (_scrollingOffset > _itemHeight / 2) {
			_currentItem--;
			_scrollingOffset -= _itemHeight;
		}
		while (_scrollingOffset < -_itemHeight / 2) {
			_currentItem++;
			_scrollingOffset += _itemHeight;
		}
		if (_cyclic) {
			_currentItem = ((_currentItem % count) + count) % count;
		} else if (_currentItem < 0 || (_currentItem == 0 && _scrollingOffset > 0)) {
			_currentItem = 0;
			_scrollingOffset = 0;
		} else if (_currentItem > count - 1 || (_currentItem == count - 1 && _scrollingOffset < 0)) {
			_currentItem = count - 1;
			_scrollingOffset = 0;
		}
		invalidate();
	}
}
