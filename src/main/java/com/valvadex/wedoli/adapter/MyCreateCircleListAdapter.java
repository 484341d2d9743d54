/*
 * Lists circles the user created from a shared ObjCircleSearch list, using the same
 * circle_list_item row layout as MyCircleListAdapter. Instead of a quit action, the action label
 * shows the review status. Each row shows a logo, name, member count and topic count, and there
 * are no click handlers. The adapter keeps the caller's list, so updates to it show after a
 * refresh.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.circle.MyCircleActivity;
import com.valvadex.wedoli.object.ObjCircleSearch;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyCreateCircleListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the caller's list, which is shared and never copied.
	 */
	private List<ObjCircleSearch> circle_list = new ArrayList<ObjCircleSearch>();
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private MyCircleActivity myCircleActivity;

	public MyCreateCircleListAdapter(MyCircleActivity myCircleActivity,
			Context mContext, List<ObjCircleSearch> circle_list) {
		inflater = LayoutInflater.from(mContext);
		this.circle_list = circle_list;
		this.myCircleActivity = myCircleActivity;
	}

	@Override
	public int getCount() {
		return circle_list.size();
	}

	@Override
	public Object getItem(int position) {
		return circle_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final ObjCircleSearch circle = circle_list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.circle_list_item, parent,
					false);
			viewHolder.circle_logo = (RoundedImageView) convertView
					.findViewById(R.id.circle_logo);
			viewHolder.circle_name = (TextView) convertView
					.findViewById(R.id.circle_name);
			viewHolder.circle_want_in = (TextView) convertView
					.findViewById(R.id.circle_want_in);
			viewHolder.circle_person_num = (TextView) convertView
					.findViewById(R.id.circle_person_num);
			viewHolder.circle_topic_num = (TextView) convertView
					.findViewById(R.id.circle_topic_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(circle.logo,
				viewHolder.circle_logo, options);
		viewHolder.circle_name.setText(circle.name);
		viewHolder.circle_person_num.setText(circle.membnum);
		viewHolder.circle_topic_num.setText(circle.topicnum);
		// Maps status "0", "1" and "2" to three review labels; any other value sets no text, so
		// the label keeps whatever it held before. status must be non-null, since equals is called
		// on it.
		if (circle.status.equals("0")) {
			viewHolder.circle_want_in.setText("等待审核");
		} else if (circle.status.equals("1")) {
			viewHolder.circle_want_in.setText("审核不通过");
		} else if (circle.status.equals("2")) {
			viewHolder.circle_want_in.setText("审核通过");
		}
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView circle_logo;
		TextView circle_name;
		TextView circle_person_num;
		TextView circle_topic_num;
		TextView circle_want_in;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
