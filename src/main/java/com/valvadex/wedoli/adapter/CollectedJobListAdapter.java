/*
 * Shows collected jobs as swipe rows. Each row is a HorizontalScrollView holding a content area
 * stretched to the screen width, with an action area carrying a delete button just past it. A
 * touch-up snaps the row fully open or fully closed, and each bind scrolls a reused row back to
 * closed. Taps are reported by position through the OnClickListener passed to the constructor:
 * onDelItem for the delete button, onNormalItem for the content area. The adapter never removes
 * items itself.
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
import com.valvadex.wedoli.object.Job;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectedJobListAdapter extends BaseAdapter {
	List<Job> jobs;
	private Context mcontext;
	/**
	 * Pixel width given to each row's content area, so the content fills the row and the action
	 * area stays out of view until the row is scrolled.
	 */
	private int mScreentWidth;
	private LayoutInflater inflater;
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private OnClickListener onClickListener;

	public CollectedJobListAdapter(Context context, List<Job> list,
			int screentWidth, OnClickListener onClickListener) {
		super();
		// The caller's list is kept itself, so removals done in onDelItem show after
		// notifyDataSetChanged.
		this.jobs = list;
		this.onClickListener = onClickListener;
		this.mScreentWidth = screentWidth;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final Job job = jobs.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_collected_job, parent,
					false);
			viewHolder.itemHorizontalScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.itemHorizontalScrollView);
			viewHolder.positionTextView = (TextView) convertView
					.findViewById(R.id.positionTextView);
			viewHolder.avater = (RoundedImageView) convertView
					.findViewById(R.id.avater);
			viewHolder.actionLayout = convertView.findViewById(R.id.ll_action);
			viewHolder.delButton = (Button) convertView
					.findViewById(R.id.delButton);
			viewHolder.companyTextView = (TextView) convertView
					.findViewById(R.id.companyTextView);
			viewHolder.normalItemContentLayout = convertView
					.findViewById(R.id.ll_content);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.time);
			viewHolder.salaryTextView = (TextView) convertView
					.findViewById(R.id.salaryTextView);
			viewHolder.provTextView = (TextView) convertView
					.findViewById(R.id.provTextView);
			
			// Runs only when a row is inflated: the params object is changed in place before the
			// first layout, so the content takes the full screen width and the action area starts
			// off-screen to the right.
			ViewGroup.LayoutParams lp = viewHolder.normalItemContentLayout
					.getLayoutParams();
			lp.width = mScreentWidth;

			// The tag is written only at inflation and is not updated when the row is reused; the
			// click listener below uses the captured position instead.
			viewHolder.delButton.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(job.avatar, viewHolder.avater,
				options);
		
		viewHolder.positionTextView.setText(job.position);
		viewHolder.companyTextView.setText(job.company);
		viewHolder.salaryTextView.setText(job.wage);
		viewHolder.provTextView.setText(job.prov);
		// published may be null or the text "null", which both blank the time; any other value
		// must be decimal text for a long, or parseLong throws.
		if (job.published!=null&&!job.published.equals("null")) {
			viewHolder.time.setText(VeDate.formatHelpReplyTime(Long.parseLong(job.published)));
		} else {
			viewHolder.time.setText("");
		}
		// On lift the row snaps by how far it was dragged: with an action area 200 px wide,
		// scrollX 90 is under 100 and closes to 0, while 120 opens fully to 200.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					ViewHolder holder = (ViewHolder) v.getTag();
					int scrollX = holder.itemHorizontalScrollView.getScrollX();
					int actionW = holder.actionLayout.getWidth();
					if (scrollX < actionW / 2) {
						holder.itemHorizontalScrollView.smoothScrollTo(0, 0);
					} else {
						holder.itemHorizontalScrollView.smoothScrollTo(actionW,
								0);
					}
					// Only ACTION_UP is consumed here; other actions return false and go on to the
					// view's normal handling.
					return true;
				}
				return false;
			}
		});
		// A reused row may still be scrolled open from its last item, so it is reset to closed
		// before showing the new job.
		if (viewHolder.itemHorizontalScrollView.getScrollX() != 0) {
			viewHolder.itemHorizontalScrollView.scrollTo(0, 0);
		}
		viewHolder.delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickListener.onDelItem(position);
			}
		});
		viewHolder.normalItemContentLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickListener.onNormalItem(position);
					}
				});
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Callbacks receive the adapter position of the tapped row, which indexes the list given to
	 * the constructor.
	 */
	public interface OnClickListener {
		void onDelItem(int position);

		void onNormalItem(int position);
	}

	static class ViewHolder {
		public HorizontalScrollView itemHorizontalScrollView;
		public TextView positionTextView;
		public TextView companyTextView;
		public View actionLayout;
		public Button delButton;
		public TextView time;
		public View normalItemContentLayout;
		RoundedImageView avater;
		public TextView salaryTextView;
		public TextView provTextView;
	}

}
