/*
 * Base wheel adapter that turns each index into a centred black TextView showing
 * getItemText(index); subclasses supply the text and the item count. With NO_RESOURCE as the item
 * layout a plain TextView is created. Otherwise the layout is inflated, and the TextView with
 * itemTextResourceId inside it receives the text. Data-set observers are kept in a list that
 * WheelView registers with and unregisters from.
 */
package com.dorraren.tobmobile.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraren.tobmobile.activity.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮文字适配器：每项是 itemResource 布局里的 itemTextResource 文本，NO_RESOURCE 时直接用 TextView
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/**
	 * Marks "no layout" or "no text view"; used as a sentinel because real resource ids are
	 * nonzero.
	 */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Passed to TextView.setTextSize(float), so the unit is scaled pixels.
	 */
	private int textSize = 16;
	private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A supplied view is reused; WheelView passes null, so each call builds a new view.
		if (convertView == null) {
			convertView = itemResourceId == NO_RESOURCE ? new TextView(context)
					: LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		}
		// If a layout is given but the text id is NO_RESOURCE, the inflated root itself must be a
		// TextView or this cast throws.
		TextView textView = itemTextResourceId == NO_RESOURCE ? (TextView) convertView
				: (TextView) convertView.findViewById(itemTextResourceId);
		textView.setText(getItemText(index));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(textSize);
		textView.setGravity(Gravity.CENTER);
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Blank TextViews fill the wheel's positions that lie outside the item range.
		return convertView == null ? new TextView(context) : convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}
