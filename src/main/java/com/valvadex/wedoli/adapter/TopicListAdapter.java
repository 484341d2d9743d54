/*
 * Binds topics to item_topic rows. Each row shows the poster, their company-position line, the
 * circle name, title, summary, up to three thumbnails, view/like/reply counts and the created
 * time. Avatars use the shared display options, and thumbnails use the default options. Tapping
 * anywhere on a row opens TopicMainActivity with the topic's tid under the extra "topic_tid". When
 * the context is an Activity, the tap also plays the push-right slide. Row views are cached in a
 * tag-held ViewHolder whose three-slot image array matches the three thumbnail views.
 */
package com.valvadex.wedoli.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.circle.TopicMainActivity;
import com.valvadex.wedoli.object.ObjTopic;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表：发帖人、所在圈子、标题、摘要、最多三张缩略图、浏览/赞/回复数和时间；点一行打开话题详情。
 */
public class TopicListAdapter extends BaseAdapter {
	private List<ObjTopic> topic_list = new ArrayList<ObjTopic>();
	/**
	 * Kept to start the detail screen from row clicks; the slide transition runs only when this is
	 * an Activity.
	 */
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Options for the round avatar.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();
	/**
	 * Options for the thumbnails, fetched separately from the avatar options.
	 */
	DisplayImageOptions imageOptions = MyApplication.getDisplayDefaultOption();

	public TopicListAdapter(Context context, List<ObjTopic> topic_list) {
		this.mContext = context;
		this.topic_list = topic_list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return topic_list.size();
	}

	@Override
	public Object getItem(int position) {
		return topic_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the row click listener captures this topic rather than one a recycled
		// view showed before.
		final ObjTopic topic = topic_list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_topic, parent, false);
			viewHolder.topic_avatar = (RoundedImageView) convertView
					.findViewById(R.id.topic_avatar);
			viewHolder.topic_username = (TextView) convertView
					.findViewById(R.id.topic_username);
			viewHolder.topic_company_position = (TextView) convertView
					.findViewById(R.id.topic_company_position);
			viewHolder.topic_circle_name = (TextView) convertView
					.findViewById(R.id.topic_circle_name);
			viewHolder.topic_title = (TextView) convertView
					.findViewById(R.id.topic_title);
			viewHolder.topic_summary = (TextView) convertView
					.findViewById(R.id.topic_summary);
			viewHolder.topic_img_layout = (LinearLayout) convertView
					.findViewById(R.id.topic_img_layout);
			viewHolder.topic_imgs[0] = (ImageView) convertView
					.findViewById(R.id.topic_img1);
			viewHolder.topic_imgs[1] = (ImageView) convertView
					.findViewById(R.id.topic_img2);
			viewHolder.topic_imgs[2] = (ImageView) convertView
					.findViewById(R.id.topic_img3);
			viewHolder.topic_viewnum = (TextView) convertView
					.findViewById(R.id.topic_viewnum);
			viewHolder.topic_laudnum = (TextView) convertView
					.findViewById(R.id.topic_laudnum);
			viewHolder.topic_replynum = (TextView) convertView
					.findViewById(R.id.topic_replynum);
			viewHolder.topic_time = (TextView) convertView
					.findViewById(R.id.topic_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(topic.avatar,
				viewHolder.topic_avatar, options);
		viewHolder.topic_username.setText(topic.username);
		viewHolder.topic_company_position.setText(topic.compscho + "-"
				+ topic.posspec);
		viewHolder.topic_circle_name.setText(topic.name);
		viewHolder.topic_title.setText(topic.title);
		viewHolder.topic_summary.setText(topic.summary);
		// 最多显示三张缩略图
		int imgnum = Math.min(3, topic.thumbimgurllist.size());
		viewHolder.topic_img_layout.setVisibility(imgnum == 0 ? View.GONE
				: View.VISIBLE);
		// Loops over all three slots, not just imgnum, so slots past the count are hidden even if
		// a recycled row filled them before. INVISIBLE keeps their space, so the thumbnails that
		// are shown keep their place.
		for (int i = 0; i < 3; i++) {
			if (i < imgnum) {
				viewHolder.topic_imgs[i].setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						topic.thumbimgurllist.get(i), viewHolder.topic_imgs[i],
						imageOptions);
			} else {
				viewHolder.topic_imgs[i].setVisibility(View.INVISIBLE);
			}
		}
		// The three counts are handed straight from the topic to setText, with no formatting.
		viewHolder.topic_viewnum.setText(topic.viewnum);
		viewHolder.topic_laudnum.setText(topic.laudnum);
		viewHolder.topic_replynum.setText(topic.replynum);
		// Null, empty text and the literal "null" mean no time. Any other value is parsed as a
		// long, and the else branch clears the time a recycled row may still show.
		if (topic.created != null && !topic.created.equals("")
				&& !topic.created.equals("null")) {
			viewHolder.topic_time.setText(VeDate.formatHelpReplyTime(Long
					.parseLong(topic.created)));
		} else {
			viewHolder.topic_time.setText("");
		}
		// A new listener is set on every bind, so the tapped row always opens the topic it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TopicMainActivity.class);
				intent.putExtra("topic_tid", topic.tid);
				mContext.startActivity(intent);
				// overridePendingTransition exists only on Activity, so this check skips the
				// animation when the adapter was given another kind of Context.
				if (mContext instanceof Activity) {
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView topic_avatar;
		TextView topic_username;
		TextView topic_company_position;
		TextView topic_circle_name;
		TextView topic_title;
		TextView topic_summary;
		LinearLayout topic_img_layout;
		/**
		 * Allocated with each holder and filled in order from topic_img1 to topic_img3 at
		 * inflation, so index i matches thumbnail i.
		 */
		ImageView[] topic_imgs = new ImageView[3];
		TextView topic_viewnum;
		TextView topic_laudnum;
		TextView topic_replynum;
		TextView topic_time;
	}
}
