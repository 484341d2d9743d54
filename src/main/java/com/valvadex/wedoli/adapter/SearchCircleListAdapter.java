/*
 * Binds circle-search results to circle_list_item rows with logo, name, member count, topic count
 * and a join/leave button. When isjoin is 1, the button reads "退出圈子" and a tap calls the
 * activity's quitCircle. Any other value shows "加入圈子", and a tap calls joinCircle. Both calls pass
 * GlobalVariables.UID with the circle's cid, so that global must hold the current user before a
 * tap. The adapter is tied to CircleSearchActivity and reads the caller's list by reference.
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
import com.valvadex.wedoli.circle.CircleSearchActivity;
import com.valvadex.wedoli.object.ObjCircleSearch;
import com.valvadex.wedoli.util.GlobalVariables;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子搜索结果：logo、名称、成员数、话题数；按钮按 isjoin 显示加入或退出圈子。
 */
public class SearchCircleListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced by the caller's list in the constructor; the empty list is never read once
	 * construction finishes.
	 */
	private List<ObjCircleSearch> circle_list = new ArrayList<ObjCircleSearch>();
	/**
	 * Display options fetched once per adapter and used for every logo load.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private CircleSearchActivity circleSearchActivity;

	public SearchCircleListAdapter(CircleSearchActivity circleSearchActivity,
			Context mContext, List<ObjCircleSearch> circle_list) {
		inflater = LayoutInflater.from(mContext);
		this.circle_list = circle_list;
		this.circleSearchActivity = circleSearchActivity;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Declared final so the button listener captures this row's circle rather than one a
		// recycled view showed before.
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
		// Both counts are handed straight from the result object to setText, with no formatting.
		viewHolder.circle_person_num.setText(circle.membnum);
		viewHolder.circle_topic_num.setText(circle.topicnum);
		if (circle.isjoin == 1) {
			viewHolder.circle_want_in.setText("退出圈子");
		} else {
			viewHolder.circle_want_in.setText("加入圈子");
		}
		// A new listener is set on every bind, because the view may be recycled from another
		// circle; it closes over this row's circle.
		viewHolder.circle_want_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (circle.isjoin == 1) {
					// The acting user comes from the global UID, not from the search result; the
					// result only supplies the circle's cid.
					circleSearchActivity.quitCircle(GlobalVariables.UID,
							circle.cid);
				} else {
					circleSearchActivity.joinCircle(GlobalVariables.UID,
							circle.cid);
				}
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

}
