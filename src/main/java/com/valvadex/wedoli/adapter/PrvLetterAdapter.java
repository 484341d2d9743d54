/*
 * Binds private-message conversation rows: avatar with the avatar placeholder, username, content
 * and a formatted time. New rows are inflated only when no recycled view is given, with the child
 * views cached in a holder in the view tag. Every bind overwrites all four views, so recycled rows
 * show no stale data.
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
import com.valvadex.wedoli.object.ObjPrvLetterNotify;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 私信会话列表：对方头像、用户名、最后一条内容和时间；点击由 PrvLetterNotifyActivity 处理
 */
public class PrvLetterAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ObjPrvLetterNotify> prvletter_list;
	/**
	 * Avatar options: the default-avatar placeholder appears while loading, for an empty URL and
	 * on failure.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();

	public PrvLetterAdapter(Context context, List<ObjPrvLetterNotify> prvletter_list) {
		this.inflater = LayoutInflater.from(context);
		this.prvletter_list = prvletter_list;
	}

	static class ViewHolder {
		RoundedImageView prvletter_avater;
		TextView prvletter_username;
		TextView prvletter_content;
		TextView prvletter_time;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so entries the caller adds appear after
		// notifyDataSetChanged.
		return prvletter_list.size();
	}

	@Override
	public Object getItem(int position) {
		return prvletter_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		ObjPrvLetterNotify prvLetterNotify = prvletter_list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_prvletter, parent, false);
			viewHolder.prvletter_avater = (RoundedImageView) convertView.findViewById(R.id.prvletter_avater);
			viewHolder.prvletter_username = (TextView) convertView.findViewById(R.id.prvletter_username);
			viewHolder.prvletter_content = (TextView) convertView.findViewById(R.id.prvletter_content);
			viewHolder.prvletter_time = (TextView) convertView.findViewById(R.id.prvletter_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(prvLetterNotify.avatar, viewHolder.prvletter_avater, options);
		viewHolder.prvletter_username.setText(prvLetterNotify.username);
		viewHolder.prvletter_content.setText(prvLetterNotify.content);
		// The time is cleared when created is empty or the text null, so a recycled row never
		// keeps another row's time; any other value is parsed as a long before formatting.
		if (!prvLetterNotify.created.equals("") && !prvLetterNotify.created.equals("null")) {
			viewHolder.prvletter_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(prvLetterNotify.created)));
		} else {
			viewHolder.prvletter_time.setText("");
		}
		return convertView;
	}

}
