/*
 * Supplies one row per circle notice in the caller's list, showing each notice's content text.
 * Child views are cached in a ViewHolder stored on each row, so recycled rows skip the view
 * lookups, and each bind rewrites the text so a reused row never shows an earlier notice.
 */
package com.valvadex.wedoli.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.circle.CircleMainActivity;
import com.valvadex.wedoli.object.ObjCircleNotice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class CircleNoticeAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty initializer with the caller's list reference, so the row
	 * count and contents follow that list.
	 */
	private List<ObjCircleNotice> circleNoticeList = new ArrayList<ObjCircleNotice>();
	DisplayImageOptions options = MyApplication.getDisplayOption();// 网络图片显示的options

	private LayoutInflater inflater; // LayoutInflater实例
	CircleMainActivity circleMainActivity = null;
	String circle_cid;
	RelativeLayout relation_act, private_letter, cancel;
	private Dialog dialog;

	private Context mContext;

	public CircleNoticeAdapter(CircleMainActivity circleMainActivity, Context context, String circle_cid, List<ObjCircleNotice> circleNoticeList) {
		this.circleMainActivity = circleMainActivity;
		mContext = context;
		this.circleNoticeList = circleNoticeList;
		this.circle_cid = circle_cid;
		this.inflater = LayoutInflater.from(context);// 获取LayoutInflater实例

	}

	@Override
	public int getCount() {
		// One row per notice; an empty list yields no rows.
		return circleNoticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return circleNoticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The notice at this position in the caller's order; no sorting or filtering is applied.
		final ObjCircleNotice circleNotice = circleNoticeList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_circle_notice, parent, false);
			viewHolder.circle_introduction_edit = (TextView) convertView.findViewById(R.id.circle_introduction_edit);
			viewHolder.circle_introduction_text = (TextView) convertView.findViewById(R.id.circle_introduction_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The content is written on every bind, so a recycled row always shows the current notice.
		viewHolder.circle_introduction_text.setText(circleNotice.content);
		viewHolder.circle_introduction_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView circle_introduction_edit, circle_introduction_text;

	}
}
