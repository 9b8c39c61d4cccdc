/*
 * Adapts a list of message sub-models to ListView rows that show an avatar and a nickname. Rows
 * are inflated once and their views cached in a ViewHolder tag. Every getView call, for new and
 * recycled rows alike, then sets the background and nickname for the current position. The
 * constructor's list is kept as a reference, so getCount and getItem read it directly.
 */
package com.dorraren.tobmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.MessageListModelSubModel;
import com.dorraren.tobmobile.utils.Logger;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private static final String TAG = "MessageListAdapter";
	private Context context;
	private List<MessageListModelSubModel> datas;
	/**
	 * position % 2 picks the entry, so even rows (0, 2, ...) get white and odd rows (1, 3, ...)
	 * get gray.
	 */
	private int[] colors= new int[]{R.color.white,R.color.gray};

	/**
	 * 消息图片一定要是圆形的
	 */
	private DisplayImageOptions options_round;


	public MessageListAdapter(Context context,List<MessageListModelSubModel> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// datas must be non-null; each count query also logs its size.
		Logger.i(TAG,"datas size :" + datas.size());
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// holder就是一个model，存储每一行中的字控件的值，holder是加载头像和昵称的ui
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,R.layout.activity_mess_listitem, null);
			holder = new ViewHolder();
			holder.head_photo = (ImageView) convertView.findViewById(R.id.head_photo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			// The placeholder background is set only when a row is first inflated, and recycled
			// rows keep it.
			holder.head_photo.setBackgroundResource(R.drawable.no_picture);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的行也要按当前位置刷新背景和昵称
		convertView.setBackgroundResource(colors[position % colors.length]);
		holder.name.setText(datas.get(position).getNickname());
		return convertView;
	}

	class ViewHolder {
		private ImageView head_photo;
		private TextView name;
	}
	/**
	 * Builds round-avatar options: the no-picture drawable shows while loading, for an empty URI
	 * and on failure, images are cached in memory and on disc, and RoundedBitmapDisplayer draws
	 * them with radius 100.
	 */
	private void initImageLoaderOptions() {
		options_round = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_picture)
				.showImageForEmptyUri(R.drawable.no_picture)
				.showImageOnFail(R.drawable.no_picture)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(100))
				.build();
	}
}
