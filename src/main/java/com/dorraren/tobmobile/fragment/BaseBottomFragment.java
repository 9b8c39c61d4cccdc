/*
 * Base class for the bottom-tab fragments that picks the layout to inflate from the concrete
 * subclass type. initFragmentView returns the home, information or personal center layout for
 * those three subclasses, and null for any other subclass. onClick does nothing here, and
 * subclasses override it.
 */
package com.dorraren.tobmobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorraren.tobmobile.R;

/**
 * 底部出来的类的通用方法
 * HomePagerFragment
 * InformationFragment
 * PersonalCenterFragment
 *
 */
public abstract class BaseBottomFragment extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	protected View initFragmentView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState) {
		View	view = null;
		if (this instanceof HomePagerFragment) {
			view = inflater.inflate(R.layout.activity_homepager, container, false);

		}else if (this instanceof InformationFragment){
			view = inflater.inflate(R.layout.activity_information, container, false);
		}else if (this instanceof PersonalCenterFragment){
			view = inflater.inflate(R.layout.activity_personalcenter, container, false);
		}
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	private void DataLoadListener(){
	}

}
