/*
 * Base fragment. It stores the host activity as mContext in onCreate, leaves view creation to
 * initFragmentView, and offers toast and start-activity helpers that use that context.
 */
package com.dorraren.tobmobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 所有 Fragment 的父类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; mContext is null until onCreate has run, so the helpers below
		// must not be called earlier.
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initFragmentView(inflater, container, savedInstanceState);
	}

	protected abstract View initFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected void showActivity(Class<?> cls) {
		startActivity(new Intent(mContext, cls));
	}

	protected void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
