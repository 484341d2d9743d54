/*
 * Lists the circles in a shared ObjCircleSearch list as circle_list_item rows, showing a logo,
 * name, member count and topic count. Each row's action label is set to a quit-circle text.
 * Tapping that label asks MyCircleActivity to quit the circle, passing the global user id and the
 * row's circle id. The adapter keeps the caller's list, so the activity changes the list and
 * refreshes the view itself.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.circle.MyCircleActivity;
import com.valvadex.wedoli.object.ObjCircleSearch;
import com.valvadex.wedoli.util.GlobalVariables;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyCircleListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the caller's list, so adding or removing circles in the
	 * activity changes what this adapter reports.
	 */
	private List<ObjCircleSearch> circle_list = new ArrayList<ObjCircleSearch>();
	DisplayImageOptions options = MyApplication.getDisplayOption();
	/**
	 * Target of the quit action; the adapter makes no request of its own.
	 */
	private MyCircleActivity myCircleActivity;

	public MyCircleListAdapter(MyCircleActivity myCircleActivity,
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
		// The position is used as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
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
		// The logo loads asynchronously with the shared display options.
		ImageLoader.getInstance().displayImage(circle.logo,
				viewHolder.circle_logo, options);
		viewHolder.circle_name.setText(circle.name);
		viewHolder.circle_person_num.setText(circle.membnum);
		viewHolder.circle_topic_num.setText(circle.topicnum);
		// The label text and click handler are set on every bind, so a recycled row always acts on
		// its current circle.
		viewHolder.circle_want_in.setText("退出圈子");
		viewHolder.circle_want_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes GlobalVariables.UID, read at click time, together with the captured
				// circle's cid; the activity handles the request and any refresh.
				myCircleActivity.quitCircle(GlobalVariables.UID,circle.cid);
			}
		});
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
