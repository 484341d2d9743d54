/*
 * Binds notification rows that can be swiped sideways to reveal a delete button. Each row is a
 * horizontal scroll view whose content part is widened to the screen width, so the action part
 * starts off-screen. A touch listener snaps the row fully open or shut on release, and reused rows
 * are reset to closed. Text comes from getContent by notification type and time from the created
 * field, and both kinds of tap go back to the owner through OnClickListener with the row position.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjNotifiAll;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 全部通知：每行显示头像、按通知类型拼出的内容和时间，侧滑露出删除按钮；
 * 行点击和删除按钮都按列表位置回调 OnClickListener。缺省字段为 "-"（见 NotifiActivity）。
 */
public class NotifiListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ObjNotifiAll> notifi_list;
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private OnClickListener onClickListener;
	/**
	 * Screen width as passed in; applied to the content part of each newly inflated row.
	 */
	private int mScreentWidth;

	public NotifiListAdapter(Context context, List<ObjNotifiAll> notifi_list,
			int screenWidth, OnClickListener onClickListener) {
		this.inflater = LayoutInflater.from(context);
		this.notifi_list = notifi_list;
		this.mScreentWidth = screenWidth;
		this.onClickListener = onClickListener;
	}

	static class ViewHolder {
		RoundedImageView notifi_avater;
		TextView notifi_content;
		TextView notifi_time;
		HorizontalScrollView itemHorizontalScrollView;
		View normalItemContentLayout;
		View actionLayout;
		Button delButton;
	}

	@Override
	public int getCount() {
		return notifi_list.size();
	}

	@Override
	public Object getItem(int position) {
		return notifi_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		ObjNotifiAll notifi = notifi_list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_notifi_list, parent, false);
			viewHolder.notifi_avater = (RoundedImageView) convertView.findViewById(R.id.notifi_avater);
			viewHolder.notifi_content = (TextView) convertView.findViewById(R.id.notifi_content);
			viewHolder.notifi_time = (TextView) convertView.findViewById(R.id.notifi_time);
			viewHolder.itemHorizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.itemHorizontalScrollView);
			viewHolder.actionLayout = convertView.findViewById(R.id.ll_action);
			viewHolder.delButton = (Button) convertView.findViewById(R.id.delButton);
			viewHolder.normalItemContentLayout = convertView.findViewById(R.id.ll_content);
			// 内容区与屏幕同宽，删除按钮在屏幕右侧之外，侧滑才露出
			ViewGroup.LayoutParams lp = viewHolder.normalItemContentLayout.getLayoutParams();
			// Edits the existing params object, which takes effect in the layout pass that
			// follows; done only for new rows because recycled rows keep the width.
			lp.width = mScreentWidth;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(notifi.getAvatar(), viewHolder.notifi_avater, options);
		viewHolder.notifi_content.setText(getContent(notifi));
		// Time is shown only when created holds something other than the dash placeholder, empty
		// text or the text null; that value is then parsed as a long.
		if (!notifi.getCreated().equals("-") && !notifi.getCreated().equals("")
				&& !notifi.getCreated().equals("null")) {
			viewHolder.notifi_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(notifi.getCreated())));
		} else {
			viewHolder.notifi_time.setText("");
		}

		// 松手时按滑动距离停在全开或全关
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					ViewHolder holder = (ViewHolder) v.getTag();
					int scrollX = holder.itemHorizontalScrollView.getScrollX();
					int actionLayoutWidth = holder.actionLayout.getWidth();
					// Halfway rule, e.g. with a 200-pixel action part: released at 90 the row
					// closes, and released at 120 it opens fully to 200.
					if (scrollX < actionLayoutWidth / 2) {
						holder.itemHorizontalScrollView.smoothScrollTo(0, 0);
					} else {
						holder.itemHorizontalScrollView.smoothScrollTo(actionLayoutWidth, 0);
					}
					// Only the release is consumed here; other touch events return false and take
					// their normal course.
					return true;
				}
				return false;
			}
		});
		// 复用的行先收起
		if (viewHolder.itemHorizontalScrollView.getScrollX() != 0) {
			viewHolder.itemHorizontalScrollView.scrollTo(0, 0);
		}
		// Listeners are replaced on every bind so they report this bind's position, not the one
		// the view was first created for.
		viewHolder.delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickListener.onDelItem(position);
			}
		});
		viewHolder.normalItemContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickListener.onNormalItem(position);
			}
		});
		return convertView;
	}

	/**
	 * 按通知类型拼出显示内容
	 */
	private String getContent(ObjNotifiAll notifi) {
		// Known types each build a sentence from the username plus the job position, tag name or
		// help title; any other type shows its content unless that is the dash, and otherwise
		// falls back to a fixed system-message label.
		String type = notifi.getType();
		if (type.equals("seemsg")) {
			return notifi.getUsername() + " 邀请您参加 " + notifi.getJobposition() + " 岗位面试";
		} else if (type.equals("acceptno")) {
			return notifi.getUsername() + " 觉得您的简历不合适   职位: " + notifi.getJobposition();
		} else if (type.equals("addskill")) {
			return notifi.getUsername() + " 给你贴了一个新标签: " + notifi.getTagname();
		} else if (type.equals("helpfolcom")) {
			return notifi.getUsername() + " 评论了你关注的求助: " + notifi.getHelptitle();
		} else if (type.equals("helpanswer")) {
			return notifi.getUsername() + " 回答了你的求助: " + notifi.getHelptitle();
		} else if (type.equals("helpcomment")) {
			return notifi.getUsername() + " 评论了你的求助: " + notifi.getHelptitle();
		} else if (type.equals("helpreplycom")) {
			return notifi.getUsername() + " 评论了你在求助: " + notifi.getHelptitle() + " 中的回答";
		} else if (!notifi.getContent().equals("-")) {
			return notifi.getContent();
		}
		return "系统消息";
	}

	/**
	 * 回调的是列表位置（从 0 起）
	 */
	public interface OnClickListener {
		public void onNormalItem(int position);

		public void onDelItem(int position);
	}

}
