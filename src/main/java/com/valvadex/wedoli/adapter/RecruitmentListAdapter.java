/*
 * Binds job rows from a shared list of Job objects, inflating a row only when no recycled view is
 * given and caching its text and image views in a holder in the view tag. Each bind rewrites every
 * field, combining province and city, the salary range, and a time line that may carry a reward
 * amount.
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
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 招聘职位列表（首页职位和职位搜索）：头像、职位、公司、地区、薪资、发布时间，有悬赏的职位再显示悬赏金额。
 * 列表按引用保存，调用方改动后 notifyDataSetChanged。
 */
public class RecruitmentListAdapter extends BaseAdapter {

	private List<Job> mJobs;
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private LayoutInflater inflater;

	public RecruitmentListAdapter(Context context, List<Job> jobs) {
		mJobs = jobs;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.job_fragment_recruitment_list_item, parent, false);
			viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.avater);
			viewHolder.positionTextView = (TextView) convertView.findViewById(R.id.positionTextView);
			viewHolder.companyTextView = (TextView) convertView.findViewById(R.id.companyTextView);
			viewHolder.provTextView = (TextView) convertView.findViewById(R.id.provTextView);
			viewHolder.salaryTextView = (TextView) convertView.findViewById(R.id.salaryTextView);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		}
		Job job = mJobs.get(position);
		// The holder is read from the tag on both paths, so fresh and recycled rows are bound the
		// same way.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.positionTextView.setText(job.position);
		viewHolder.companyTextView.setText(job.company);
		viewHolder.provTextView.setText(job.prov + " " + job.city);
		// 薪资以千为单位，如 8K-12K
		viewHolder.salaryTextView.setText(job.wagemin + "K-" + job.wagemax + "K");
		String time = "";
		// When IsNullUtils reports published as null, the time starts empty and the line stays
		// blank unless a reward is appended below.
		if (!IsNullUtils.isNull(job.published)) {
			time = VeDate.formatHelpReplyTime(Long.parseLong(job.published));
		}
		// 与职位详情相同：astatus 不是 0、2、3 时为悬赏职位
		if (job.astatus != null && !job.astatus.equals("0") && !job.astatus.equals("2")
				&& !job.astatus.equals("3") && !IsNullUtils.isNull(job.amount)) {
			time = time + "  悬赏" + job.amount + "元";
		}
		viewHolder.time.setText(time);
		ImageLoader.getInstance().displayImage(job.avatar, viewHolder.avatar, options);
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
