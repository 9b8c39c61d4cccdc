/*
 * Personal center tab that inflates its layout, binds four entry rows and sends their taps to
 * onClick. onClick opens the business info detail, notice announcement, two-dimensional code or
 * sub-user list screen, depending on the row tapped. The code screen is opened through the base
 * class's showActivity, while the others build an Intent directly. A case for the ib_back id
 * finishes the host activity.
 */
package com.dorraren.tobmobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.activity.BusinessInfoDetailActivity;
import com.dorraren.tobmobile.activity.NoticetoAnnouncementActivity;
import com.dorraren.tobmobile.activity.SystemUserListActivity;
import com.dorraren.tobmobile.activity.TwoDimensionalCodeActivity;

/**
 * 个人中心界面
 */
public class PersonalCenterFragment extends BaseBottomFragment {
	private LinearLayout business_info;
	//通知公告,消息公告
	private LinearLayout to_notice_announcement;
	//二维码展示界面
	private LinearLayout two_code_display;
	//子用户
	private LinearLayout system_user;

	//返回中按钮，
	private LinearLayout ib_back;
	private TextView message_title;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_personalcenter, container, false);
		//商户信息
		business_info = (LinearLayout) v.findViewById(R.id.business_info);
		// Each row uses this fragment as its listener, so taps reach onClick.
		business_info.setOnClickListener(this);

		//通知公告
		to_notice_announcement = (LinearLayout) v.findViewById(R.id.to_notice_announcement);
		to_notice_announcement.setOnClickListener(this);

		//二维码
		two_code_display = (LinearLayout) v.findViewById(R.id.two_code);
		two_code_display.setOnClickListener(this);

		//子用户列表
		system_user = (LinearLayout) v.findViewById(R.id.system_user);
		system_user.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 商户信息详情
		case R.id.business_info:
			//用户基本信息界面
			startActivity(new Intent(getActivity(), BusinessInfoDetailActivity.class));
			break;
		case R.id.to_notice_announcement:
			startActivity(new Intent(getActivity(), NoticetoAnnouncementActivity.class));
			break;
		case R.id.two_code:
			showActivity(TwoDimensionalCodeActivity.class);
			break;
		case R.id.system_user:
			startActivity(new Intent(getActivity(), SystemUserListActivity.class));
			break;
		case R.id.ib_back:
			// Finishing the hosting activity closes this fragment along with it.
			getActivity().finish();
			break;
		default:
			break;
		}

	}

}
