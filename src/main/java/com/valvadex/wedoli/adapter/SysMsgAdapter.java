/*
 * Binds system notices to item_sys_msg rows and picks the image and text by the flag field. "TAG"
 * shows the sender's avatar and the tag name they gave. "SYS" shows the notice picture with title
 * and content on two lines. Any other flag reads as an invitation to rate the user's profile
 * experience. Row views are cached in a tag-held ViewHolder. The created string is formatted with
 * VeDate.formatHelpReplyTime when present and cleared otherwise.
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
import com.valvadex.wedoli.object.ObjSysMsg;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 系统通知列表，按 flag 显示：TAG 有人贴了标签，SYS 系统消息（图片、标题、内容），INVITE 邀请评价档案经历
 */
public class SysMsgAdapter extends BaseAdapter {

	/**
	 * Created from the constructor's context; no other context is kept.
	 */
	private LayoutInflater inflater;
	private List<ObjSysMsg> sys_msg_list;
	/**
	 * Display options fetched once per adapter and used for both avatars and notice pictures.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();

	public SysMsgAdapter(Context context, List<ObjSysMsg> sys_msg_list) {
		this.inflater = LayoutInflater.from(context);
		this.sys_msg_list = sys_msg_list;
	}

	/**
	 * Holds the three row views, found once at inflation and stored as the row's tag.
	 */
	static class ViewHolder {
		RoundedImageView sys_avater;
		TextView sys_content;
		TextView sys_time;
	}

	@Override
	public int getCount() {
		return sys_msg_list.size();
	}

	@Override
	public Object getItem(int position) {
		return sys_msg_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// flag is compared with flag.equals, so every message must carry a non-null flag.
		ObjSysMsg sysMsg = sys_msg_list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_sys_msg, parent, false);
			viewHolder.sys_avater = (RoundedImageView) convertView.findViewById(R.id.sys_avater);
			viewHolder.sys_content = (TextView) convertView.findViewById(R.id.sys_content);
			viewHolder.sys_time = (TextView) convertView.findViewById(R.id.sys_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the exact strings "TAG" and "SYS" get their own layouts; the comparison is
		// case-sensitive.
		if (sysMsg.flag.equals("TAG")) {
			ImageLoader.getInstance().displayImage(sysMsg.avatar, viewHolder.sys_avater, options);
			viewHolder.sys_content.setText(sysMsg.username + " 给你贴了一个新标签: " + sysMsg.tagname);
		} else if (sysMsg.flag.equals("SYS")) {
			ImageLoader.getInstance().displayImage(sysMsg.pic, viewHolder.sys_avater, options);
			viewHolder.sys_content.setText(sysMsg.title + "\n" + sysMsg.content);
		} else {
			// This branch catches every flag other than TAG and SYS, unknown ones included, so all
			// of them read as profile-rating invitations.
			ImageLoader.getInstance().displayImage(sysMsg.avatar, viewHolder.sys_avater, options);
			viewHolder.sys_content.setText(sysMsg.username + " 邀请您评价TA的档案经历");
		}
		// Null, empty text and the literal string "null" all count as no time. Any other value is
		// parsed as a long, and the else branch clears text a recycled row may still show.
		if (sysMsg.created != null && !sysMsg.created.equals("") && !sysMsg.created.equals("null")) {
			viewHolder.sys_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(sysMsg.created)));
		} else {
			viewHolder.sys_time.setText("");
		}
		return convertView;
	}

}
