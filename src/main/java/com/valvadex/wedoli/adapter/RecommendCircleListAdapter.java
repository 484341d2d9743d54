/*
 * Feeds the horizontal recommended-circle strip on the circle page, where one extra leading item
 * is an evaluation entry with a fixed picture and label. Positions are shifted by one against the
 * circle list, and the owning CircleFragment sets each new item's width while it is attached.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.fragment.CircleFragment;
import com.valvadex.wedoli.object.ObjRecommendCircle;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子首页的推荐圈子横向列表：第 0 项固定是测评入口，第 p 项（p≥1）是第 p-1 个推荐圈子。
 */
public class RecommendCircleListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ObjRecommendCircle> circle_list = new ArrayList<ObjRecommendCircle>();
	DisplayImageOptions options = MyApplication.getDisplayOption();
	/**
	 * Owning fragment; used only to size new items, and only while it is attached to an activity.
	 */
	private CircleFragment circleFragment;

	public RecommendCircleListAdapter(CircleFragment circleFragment,
			Context mContext, List<ObjRecommendCircle> circle_list) {
		inflater = LayoutInflater.from(mContext);
		this.circle_list = circle_list;
		this.circleFragment = circleFragment;
	}

	/**
	 * With three circles the count is 4: position 0 is the entry, and positions 1 to 3 map to
	 * circles 0 to 2.
	 */
	@Override
	public int getCount() {
		// 多出的一项是测评入口
		return circle_list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no circle behind it, so callers must check for null before using the
		// item.
		if (position == 0) {
			return null;
		}
		return circle_list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_recommend_circle,
					parent, false);
			viewHolder.recommend_circle_layout = (LinearLayout) convertView
					.findViewById(R.id.recommend_circle_layout);
			viewHolder.recommend_circle_logo = (RoundedImageView) convertView
					.findViewById(R.id.recommend_circle_logo);
			viewHolder.recommend_circle_name = (TextView) convertView
					.findViewById(R.id.recommend_circle_name);
			// 每项宽度为屏幕宽度的 2/9
			if (circleFragment.getActivity() != null) {
				circleFragment.initHorListWidth(viewHolder.recommend_circle_layout);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			// 测评入口
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.recommend_circle_logo);
			viewHolder.recommend_circle_logo.setImageResource(R.drawable.default_picture);
			viewHolder.recommend_circle_name.setText(R.string.circle_eval_entry);
		} else {
			// For example, position 2 reads circle_list index 1.
			ObjRecommendCircle circle = circle_list.get(position - 1);
			ImageLoader.getInstance().displayImage(circle.logo,
					viewHolder.recommend_circle_logo, options);
			viewHolder.recommend_circle_name.setText(circle.name);
		}
		return convertView;
	}

	static class ViewHolder {
		LinearLayout recommend_circle_layout;
		ImageView recommend_circle_logo;
		TextView recommend_circle_name;
	}
}
