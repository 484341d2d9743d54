/*
 * Fills a list of comment notifications, one row per ObjCommentNotify, with avatar, user name, a
 * relative time and a sentence built from the notification type. Rows are reused through a
 * ViewHolder kept in the view's tag, and every field is rebound on each getView call. The caller's
 * list is shown as given, and no click handling is added here.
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
import com.valvadex.wedoli.object.ObjCommentNotify;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentNotifyAdapter extends BaseAdapter {
	private List<ObjCommentNotify> comment_notify_list = new ArrayList<ObjCommentNotify>();
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private Context mContext;

	private LayoutInflater inflater;

	/**
	 * The list passed in is kept itself, not copied, so the caller changes it and then calls
	 * notifyDataSetChanged.
	 */
	public CommentNotifyAdapter(Context context, List<ObjCommentNotify> list) {
		mContext = context;
		comment_notify_list = list;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return comment_notify_list.size();
	}

	@Override
	public Object getItem(int position) {
		return comment_notify_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ObjCommentNotify commentNotify = comment_notify_list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_comment_notify,
					parent, false);
			viewHolder.comment_avater = (RoundedImageView) convertView
					.findViewById(R.id.comment_avater);
			viewHolder.comment_user = (TextView) convertView
					.findViewById(R.id.comment_user);
			viewHolder.comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.comment_time = (TextView) convertView
					.findViewById(R.id.comment_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Avatar loads through the shared ImageLoader instance with the options from
		// MyApplication.
		ImageLoader.getInstance().displayImage(commentNotify.avatar,
				viewHolder.comment_avater, options);
		viewHolder.comment_user.setText(commentNotify.username);
		// created must be non-null; empty text and the text "null" clear the time, and any
		// other text that is not a number throws in parseLong.
		if (!commentNotify.created.equals("")&&!commentNotify.created.equals("null")) {
			viewHolder.comment_time.setText(VeDate
					.formatHelpReplyTime(Long.parseLong(commentNotify.created)));
		} else {
			viewHolder.comment_time.setText("");
		}
		
		// type must be non-null: "topiccomment" reads as the user commented on the topic,
		// "topicreply" as the user commented on your reply in the topic, "topiclaud" as the user
		// liked your topic; any other type sets no text, so a reused row keeps its earlier
		// sentence.
		if (commentNotify.type.equals("topiccomment")) {
			viewHolder.comment_content.setText((commentNotify.username)+"评论了话题: "+commentNotify.topic);
		}else if (commentNotify.type.equals("topicreply")) {
			viewHolder.comment_content.setText(commentNotify.username+"在话题: "+commentNotify.topic+" 中评论了你的回复");
		}else if (commentNotify.type.equals("topiclaud")) {
			viewHolder.comment_content.setText(commentNotify.username+" 赞了你的话题: "+commentNotify.topic);
		}
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView comment_avater;
		TextView comment_user;
		TextView comment_content;
		TextView comment_time;

	}
}
