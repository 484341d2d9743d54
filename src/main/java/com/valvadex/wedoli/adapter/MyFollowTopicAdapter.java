/*
 * Binds followed topics to swipeable list rows. Each row is a horizontal scroll view holding a
 * content area as wide as the screen, with an action area and a delete button beside it. getView
 * inflates a row and caches its child views in a ViewHolder only when no recycled view is given.
 * On every call it rebinds the text, closes the row and installs a touch listener that snaps the
 * row open or shut when the finger lifts. Taps on the content area and on the delete button go to
 * the supplied OnClickListener with the row position.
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
import com.valvadex.wedoli.object.ObjTopic;
import com.valvadex.wedoli.util.VeDate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MyFollowTopicAdapter extends BaseAdapter {
	private List<ObjTopic> topic_list = new ArrayList<ObjTopic>();
	private Context mContext;
	private LayoutInflater inflater;
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private OnClickListener onClickListener;
	/**
	 * Pixel width given to each row's content area; when it equals the screen width, the action
	 * area starts past the right edge and only shows once the row is scrolled.
	 */
	private int mScreentWidth;

	public MyFollowTopicAdapter(Context context, List<ObjTopic> topic_list,
			int screentWidth,
			OnClickListener onClickListener) {
		this.topic_list = topic_list;
		this.mContext = context;
		this.onClickListener = onClickListener;
		mScreentWidth= screentWidth;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Both branches return the list size, so an empty list simply yields zero rows.
		if (topic_list.size() == 0)
			return 0;
		else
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ObjTopic topic = topic_list.get(position);
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_follow_topic_list_item,
					parent, false);
			viewHolder.topic_title = (TextView) convertView
					.findViewById(R.id.topic_title);
			viewHolder.topic_circle_name = (TextView) convertView
					.findViewById(R.id.topic_circle_name);
			viewHolder.topic_release_time = (TextView) convertView
					.findViewById(R.id.topic_release_time);

			HorizontalScrollView itemHorizontalScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.itemHorizontalScrollView);
			viewHolder.itemHorizontalScrollView = itemHorizontalScrollView;

			View ll_action = convertView.findViewById(R.id.ll_action);
			viewHolder.actionLayout = ll_action;

			Button delButton = (Button) convertView
					.findViewById(R.id.delButton);
			viewHolder.setAttenttion = delButton;
			delButton.setTag(position);

			View normalItemContentLayout = convertView
					.findViewById(R.id.ll_content);
			viewHolder.normalItemContentLayout = normalItemContentLayout;
			ViewGroup.LayoutParams lp = normalItemContentLayout
					.getLayoutParams();
			// The width is written into the content view's existing layout params at inflation, so
			// recycled rows keep it without being resized again.
			lp.width = mScreentWidth;

			convertView.setTag(viewHolder);
		}
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.topic_circle_name.setText(topic.name);
		viewHolder.topic_title.setText(topic.title);
		// created is a numeric string fed to Long.parseLong; empty text or the literal "null"
		// shows a blank time, and any other non-numeric text throws NumberFormatException.
		if (!topic.created.equals("") && !topic.created.equals("null")) {
			viewHolder.topic_release_time.setText(VeDate
					.formatHelpReplyTime(Long.parseLong(topic.created)));
		} else {
			viewHolder.topic_release_time.setText("");
		}

		// The listener reads the holder from the touched view's tag rather than capturing it, so
		// the same logic serves whichever row the view is showing; it returns true only for
		// ACTION_UP, and false for every other action.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consume = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					int scrollx = viewHolder.itemHorizontalScrollView
							.getScrollX();
					// With an action area 200 px wide, releasing at scrollX 99 scrolls back to 0,
					// while releasing at 100 or more scrolls to 200 and fully shows the delete
					// button.
					int actionLayoutWidth = viewHolder.actionLayout.getWidth();
					System.out.println("actionLayoutWidth=" + actionLayoutWidth);
					// Snap the row fully closed or fully open depending on how far it was swiped
					if (scrollx < actionLayoutWidth / 2) {
						viewHolder.itemHorizontalScrollView.smoothScrollTo(0, 0);
					} else {
						viewHolder.itemHorizontalScrollView.smoothScrollTo(actionLayoutWidth,0);
					}
					consume = true;
					break;
				default:
					break;
				}
				return consume;
			}
		});
		// A recycled view can still be swiped open from its previous row, so each bind closes it
		// at once before it shows the new position.
		if (viewHolder.itemHorizontalScrollView.getScrollX() != 0) {
			viewHolder.itemHorizontalScrollView.scrollTo(0, 0);
		}
		viewHolder.setAttenttion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both click listeners are replaced on every bind and capture the final position,
				// so a recycled view reports its current row, not an earlier one.
				onClickListener.onDelItem(position);
			}
		});
		viewHolder.normalItemContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClickListener.onNormalItem(position);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views found at inflation so later binds skip findViewById; stored as the
	 * row's tag and read back by the touch listener.
	 */
	static class ViewHolder {
		TextView topic_title;
		TextView topic_circle_name;
		TextView topic_release_time;
		TextView dateTextView;
		public HorizontalScrollView itemHorizontalScrollView;
		public View actionLayout;
		public Button setAttenttion;
		public View normalItemContentLayout;

	}

	/**
	 * Implemented by the hosting screen: onNormalItem receives taps on the row content, and
	 * onDelItem receives taps on the button in the action area.
	 */
	public interface OnClickListener {
		public void onNormalItem(int position);

		public void onDelItem(int position);
	}
}
