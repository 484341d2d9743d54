/*
 * Binds Job records to item_list_job rows. Each row shows the position, the company, the province
 * and city, a full-time or internship label, a salary range in K and the company avatar, which
 * ImageLoader loads with the shared display options. Rows are recycled through a ViewHolder kept
 * in the view's tag.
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
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class JobAdapter extends BaseAdapter {
	
	DisplayImageOptions options;
	private List<Job> mJobs;
	private LayoutInflater inflater;

	public JobAdapter(Context context, List<Job> mJobs) {
		this.mJobs = mJobs;
		inflater = LayoutInflater.from(context);
		options = MyApplication.getDisplayOption();
	}

	@Override
	public int getCount() {
		// Both branches give the list size, so an empty list returns 0 and any other list returns
		// its size.
		return mJobs.size()==0?0:mJobs.size();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_job, parent,
					false);
			viewHolder.avatar  = (RoundedImageView) convertView.findViewById(R.id.avater);
			viewHolder.positionTextView = (TextView) convertView.findViewById(R.id.positionTextView);
			viewHolder.companyTextView  = (TextView) convertView.findViewById(R.id.companyTextView);
			viewHolder.provTextView = (TextView) convertView.findViewById(R.id.provTextView);
			viewHolder.typeTextView  = (TextView) convertView.findViewById(R.id.typeTextView);
			viewHolder.salaryTextView  = (TextView) convertView.findViewById(R.id.salaryTextView);
			convertView.setTag(viewHolder);
		} 
		
			Job job = mJobs.get(position);
			
			// The holder is read from the tag on both paths, so a new row and a recycled row are
			// bound the same way.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.positionTextView.setText(job.position);
			viewHolder.companyTextView.setText(job.company);
			// Province and city are joined with one space between them.
			viewHolder.provTextView.setText(job.prov+" "+job.city);
			// Only type 1 shows the full-time label; every other value shows the internship label.
			viewHolder.typeTextView.setText(job.type==1?"全职":"实习");
			// The wage bounds are shown as numbers in K, so wagemin 8 and wagemax 12 give
			// "8K-12K".
			viewHolder.salaryTextView.setText(job.wagemin+"K-"+job.wagemax+"K");
			// The avatar is loaded last, after the text fields are set, and ImageLoader fills the
			// view when the image is ready.
			ImageLoader.getInstance().displayImage(job.avatar, viewHolder.avatar, options);
			
		

		return convertView;
	}

	static class ViewHolder {
		RoundedImageView avatar;
		TextView positionTextView,companyTextView,provTextView,typeTextView,salaryTextView;
	}

}
