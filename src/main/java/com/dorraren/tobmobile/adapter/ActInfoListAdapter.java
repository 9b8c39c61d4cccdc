/*
 * Supplies a fixed set of eight rows to a ListView, each inflated from the activity info list item
 * layout. getView inflates a row only when no recycled view is passed in. It then caches the row's
 * six text views in a ViewHolder stored as the view's tag, and on reuse reads the holder back from
 * that tag so the view lookups are not repeated.
 */
package com.dorraren.tobmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorraren.tobmobile.R;

public class ActInfoListAdapter extends BaseAdapter{
	private Context context;

	public ActInfoListAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		// The row count is a constant with no data source behind it, so the list always shows
		// eight rows.
		return 8;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position; for example, row 3 has id 3.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// holder就是一个model，存储每一行中的字控件的值
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_infolist_item,
					null);
			holder.name_show = (TextView) convertView
					.findViewById(R.id.name_show);
			holder.create_show = (TextView) convertView
					.findViewById(R.id.create_show);
			holder.date_show = (TextView) convertView
					.findViewById(R.id.date_show);
			holder.check_state = (TextView) convertView
					.findViewById(R.id.check_state);
			holder.count = (TextView) convertView
					.findViewById(R.id.count);
			holder.act_state = (TextView) convertView
					.findViewById(R.id.act_state);
			// 把holder作为convertView的tag存入
			convertView.setTag(holder);
		} else {
			// Recycled views come from the branch above, so their tag is always a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView name_show;
		TextView create_show;
		TextView date_show;
		TextView check_state;
		TextView act_state;
		TextView count;
	}

}
