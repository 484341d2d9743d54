/*
 * Binds topic comments to item_topic_comment rows. Each row shows an avatar loaded through
 * ImageLoader, the user name, a "compscho-posspec" line, the content and a formatted time. Row
 * views are found once and kept in a tag-held ViewHolder for recycling. The created string is
 * parsed as a time only when it is present, and the time field is cleared otherwise.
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
import com.valvadex.wedoli.object.ObjTopicComment;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题的评论列表：头像、用户名、公司/学校-职位/专业、评论内容和时间。
 */
public class TopicCommentListAdapter extends BaseAdapter {
	/**
	 * The empty initial list is replaced by the caller's list in the constructor and is never read
	 * afterwards.
	 */
	private List<ObjTopicComment> comment_list = new ArrayList<ObjTopicComment>();
	private LayoutInflater inflater;
	/**
	 * Display options fetched once per adapter and used for every avatar.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();

	public TopicCommentListAdapter(Context context,
			List<ObjTopicComment> comment_list) {
		this.comment_list = comment_list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return comment_list.size();
	}

	@Override
	public Object getItem(int position) {
		return comment_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before the recycle check; the holder's views are then overwritten field by field
		// for this comment.
		ObjTopicComment comment = comment_list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_topic_comment, parent,
					false);
			viewHolder.comment_avatar = (RoundedImageView) convertView
					.findViewById(R.id.comment_avatar);
			viewHolder.comment_username = (TextView) convertView
					.findViewById(R.id.comment_username);
			viewHolder.comment_company_position = (TextView) convertView
					.findViewById(R.id.comment_company_position);
			viewHolder.comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.comment_time = (TextView) convertView
					.findViewById(R.id.comment_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The load is started on every bind, so a recycled avatar view is always pointed at this
		// comment's URL.
		ImageLoader.getInstance().displayImage(comment.avatar,
				viewHolder.comment_avatar, options);
		viewHolder.comment_username.setText(comment.username);
		// Joined as they are, so "School" and "Physics" give "School-Physics".
		viewHolder.comment_company_position.setText(comment.compscho + "-"
				+ comment.posspec);
		viewHolder.comment_content.setText(comment.content);
		// Null, empty text and the literal "null" mean no time. Any other value is parsed as a
		// long, and the else branch clears the time a recycled row may still show.
		if (comment.created != null && !comment.created.equals("")
				&& !comment.created.equals("null")) {
			viewHolder.comment_time.setText(VeDate.formatHelpReplyTime(Long
					.parseLong(comment.created)));
		} else {
			viewHolder.comment_time.setText("");
		}
		return convertView;
	}

	/**
	 * Holds the five row views; the instance is stored as the row's tag when the row is inflated.
	 */
	static class ViewHolder {
		RoundedImageView comment_avatar;
		TextView comment_username;
		TextView comment_company_position;
		TextView comment_content;
		TextView comment_time;
	}
}
