/*
 * Wheel adapter over an array: each item's text is its toString, shown in a plain TextView.
 */
package com.dorraren.tobmobile.adapter;

import android.content.Context;

/**
 * 数组滚轮适配器
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, NO_RESOURCE, NO_RESOURCE);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// The index must lie in 0..length-1, and a null element throws here.
		return items[index].toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
