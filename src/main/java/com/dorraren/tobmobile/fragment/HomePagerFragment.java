/*
 * Home tab that inflates its layout in onCreateView, finds six tile layouts and registers this
 * fragment as their click listener. onClick routes by view id. The user and report manager tiles
 * both open the report manager screen, the activity tile opens the activity info list and the shop
 * tile opens the product list. The action and order tiles only show a toast.
 */
package com.dorraren.tobmobile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.activity.ActivityInfoList;
import com.dorraren.tobmobile.activity.ProductInfoListActivity;
import com.dorraren.tobmobile.activity.ReportManagerActivity;

/**
 * 主页
 */
@SuppressLint("ValidFragment")
public class HomePagerFragment extends BaseBottomFragment {
	private RelativeLayout	layout_home_user,
			layout_home_act, layout_home_action,
			layout_home_shop, layout_home_order,home_report_manager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_homepager, container,
				false);
		layout_home_user = (RelativeLayout) view.findViewById(R.id.layout_home_user);
		layout_home_act = (RelativeLayout) view.findViewById(R.id.layout_home_act);
		layout_home_action = (RelativeLayout) view.findViewById(R.id.layout_home_action);
		layout_home_shop = (RelativeLayout) view.findViewById(R.id.layout_home_shop);
		layout_home_order = (RelativeLayout) view.findViewById(R.id.layout_home_order);
		// The field home_report_manager is bound to the layout_home_report_manager id, which is
		// the id onClick matches.
		home_report_manager = (RelativeLayout) view.findViewById(R.id.layout_home_report_manager);
		// All six tiles share this one listener, so every tap goes through onClick below.
		layout_home_user.setOnClickListener(this);
		layout_home_act.setOnClickListener(this);
		layout_home_action.setOnClickListener(this);
		layout_home_shop.setOnClickListener(this);
		layout_home_order.setOnClickListener(this);
		home_report_manager.setOnClickListener(this);
		return view;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
	
		case R.id.layout_home_user:
			// Opens the same screen as the report manager tile.
			showActivity(ReportManagerActivity.class);
			break;
		case R.id.layout_home_act://活动
			showActivity(ActivityInfoList.class);
			break;
		case R.id.layout_home_action://办事
			showToast("此功能暂未开启");
			break;
		case R.id.layout_home_shop://商品管理
			showActivity(ProductInfoListActivity.class);
			break;
		case R.id.layout_home_report_manager:
			showActivity(ReportManagerActivity.class);
			break;
		case R.id.layout_home_order://订单
			showToast("此功能暂未开启");
			break;

		default:
			break;
		}
	}
}
