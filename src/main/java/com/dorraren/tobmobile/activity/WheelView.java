/*
 * Vertical picker that shows a window of items around the current one and moves the selection as
 * the user drags. The adapter supplies item views. Any change to the adapter, the window size or
 * the current item removes all child views and rebuilds them in rebuildItems, and the data
 * observer triggers the same rebuild when the adapter reports a change. setCurrentItem clamps the
 * index, notifies listeners with the old and new values, then rebuilds. Touch handling turns drag
 * distance into whole steps of DEFAULT_ITEM_HEIGHT.
 */
package com.dorraren.tobmobile.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示当前项及其上下的项，上下拖动切换当前项，每次切换通知 OnWheelChangedListener
 */
public class WheelView extends LinearLayout {
	/**
	 * Used both as each row's height in pixels and as the drag distance for one step.
	 */
	private static final int DEFAULT_ITEM_HEIGHT = 48;
	private WheelViewAdapter viewAdapter;
	/**
	 * The window shows visibleItems / 2 rows on each side of the current item, so an even count
	 * such as 4 still shows 5 rows.
	 */
	private int visibleItems = 5;
	private int currentItem = 0;
	private float lastTouchY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// Unregistering the old adapter stops its data changes from rebuilding this view.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items the call is ignored and currentItem keeps its value.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamped into range: with 10 items, 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Iterates over a copy, so a listener may add listeners during the callback without a
			// ConcurrentModificationException.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
			rebuildItems();
		}
	}

	/**
	 * 当前项居中，上下各显示 visibleItems / 2 项，超出范围的位置显示空项
	 */
	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// Example: currentItem 0 and visibleItems 5 give i from -2 to 2, so rows -2 and -1 get
		// empty items.
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount()
					? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
			// A null view is skipped, so the window then has fewer rows.
			if (item == null) {
				continue;
			}
			item.setBackgroundColor(i == currentItem ? Color.rgb(221, 236, 255) : Color.TRANSPARENT);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DEFAULT_ITEM_HEIGHT);
			lp.gravity = Gravity.CENTER;
			addView(item, lp);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Example: lastTouchY 200 and finger at 90 give 110 / 48 truncated to 2 steps forward;
			// lastTouchY becomes 104, keeping the 14-pixel remainder for the next move. Dragging
			// down gives negative steps.
			int steps = (int) ((lastTouchY - event.getY()) / DEFAULT_ITEM_HEIGHT);
			if (steps != 0) {
				lastTouchY -= steps * DEFAULT_ITEM_HEIGHT;
				setCurrentItem(currentItem + steps);
			}
			return true;
		}
		// Actions other than down, move and up go to the default handling.
		return super.onTouchEvent(event);
	}
}
