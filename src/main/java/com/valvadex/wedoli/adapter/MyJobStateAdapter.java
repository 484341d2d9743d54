/*
 * Shows a list of job applications, one row per Job, with position, company, province, wage,
 * application time and an avatar. Rows are inflated only when no recycled view is given, and their
 * child views are cached in a ViewHolder tag. Every getView call rebinds all six views, so a
 * recycled row shows only the current job's data. The avatar is fetched asynchronously by
 * Universal Image Loader with the app's shared display options.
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
import com.valvadex.wedoli.object.Job;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyJobStateAdapter extends BaseAdapter {

	private List<Job> mJobs;
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private LayoutInflater inflater;

	/**
	 * The list is held by reference, so later changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	public MyJobStateAdapter(Context  context,List<Job> jobs) {
		mJobs = jobs;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mJobs.size();
	}

	@Override
	public Object getItem(int position) {
		return mJobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.job_fragment_recruitment_list_item, parent,false);
			viewHolder.avatar = (RoundedImageView) convertView
					.findViewById(R.id.avater);
			viewHolder.positionTextView = (TextView) convertView
					.findViewById(R.id.positionTextView);
			viewHolder.companyTextView = (TextView) convertView
					.findViewById(R.id.companyTextView);
			viewHolder.provTextView = (TextView) convertView
					.findViewById(R.id.provTextView);
			viewHolder.salaryTextView = (TextView) convertView
					.findViewById(R.id.salaryTextView);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		}
		final Job job=mJobs.get(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.positionTextView.setText(job.position);
		viewHolder.companyTextView.setText(job.company);
		// The province is padded with one space on each side.
		viewHolder.provTextView.setText(" " + job.prov + " ");
		viewHolder.salaryTextView.setText(job.wage);
		// published is parsed with Long.parseLong and shown after a fixed label; empty text or the
		// literal "null" clears the time, and other non-numeric text throws NumberFormatException.
		if (!job.published.equals("") && !job.published.equals("null")) {
			viewHolder.time.setText("申请时间：" + VeDate.formatHelpReplyTime(Long.parseLong(job.published)));
		} else {
			viewHolder.time.setText("");
		}
		// An image request is issued on every bind, so a recycled avatar view is pointed at this
		// row's URL instead of the previous one.
		ImageLoader.getInstance().displayImage(job.avatar, viewHolder.avatar,options );
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView avatar;
		TextView positionTextView;
		TextView companyTextView;
		TextView provTextView;
		TextView salaryTextView;
		TextView time;
	}

}
