/*
 * Lists work tests the user has started, showing a small picture, title, description, participant
 * count and an action label. A test counts as finished when answernum equals subjectnum as
 * strings. Finished rows open WorktestResultActivity with the test's cid under "worktest_cid";
 * unfinished rows open WorktestBeginActivity with the same cid under "worktest_id". Views are
 * inflated only when none is given and are cached in a ViewHolder tag.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjWorkTest;
import com.valvadex.wedoli.worktest.WorktestBeginActivity;
import com.valvadex.wedoli.worktest.WorktestResultActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyWorkTestListAdapter extends BaseAdapter {
	private List<ObjWorkTest> worktest_list = new ArrayList<ObjWorkTest>();
	private LayoutInflater inflater;
	/**
	 * Used both to create the inflater and to start activities from the row click handlers.
	 */
	private Context mContext;
	private DisplayImageOptions options = MyApplication
			.getDisplayDefaultOption();;

	public MyWorkTestListAdapter(Context mContext,
			List<ObjWorkTest> worktest_list) {
		this.mContext = mContext;
		this.worktest_list = worktest_list;
		this.inflater=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return worktest_list.size();
	}

	@Override
	public Object getItem(int position) {
		return worktest_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ObjWorkTest myWorkTest = worktest_list.get(position);
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_my_worktest, parent, false);
			viewHolder.worktest_logo = (ImageView) convertView
					.findViewById(R.id.worktest_logo);
			viewHolder.worktest_title = (TextView) convertView
					.findViewById(R.id.worktest_title);
			viewHolder.worktest_disc = (TextView) convertView
					.findViewById(R.id.worktest_disc);
			viewHolder.worktest_join_num=(TextView) convertView
					.findViewById(R.id.worktest_join_num);
			viewHolder.worktest_join_again=(TextView) convertView
					.findViewById(R.id.worktest_join_again);
			
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance().displayImage(myWorkTest.picsmall, viewHolder.worktest_logo, options);
		
		viewHolder.worktest_title.setText(myWorkTest.title);
		viewHolder.worktest_disc.setText(myWorkTest.descp);
		viewHolder.worktest_join_num.setText(myWorkTest.joinum +"人已测试");
		// This is a string comparison, so answernum "10" against subjectnum "10" counts as
		// finished, "9" against "10" offers to continue, and "010" against "10" also counts as
		// unfinished.
		if(myWorkTest.answernum.equals(myWorkTest.subjectnum)){
			viewHolder.worktest_join_again.setText("查看成绩");
			// The click listener is replaced on every bind, because a recycled row may still carry
			// the other branch's listener; it captures the final myWorkTest of this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WorktestResultActivity.class);
					intent.putExtra("worktest_cid", myWorkTest.cid);
					mContext.startActivity(intent);
				}
			});
		}else{
			viewHolder.worktest_join_again.setText("继续答题");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WorktestBeginActivity.class);
					// The key differs from the result branch: "worktest_id" here and
					// "worktest_cid" there, though both carry the same cid.
					intent.putExtra("worktest_id", myWorkTest.cid);
					mContext.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView worktest_logo;
		TextView worktest_title;
		TextView worktest_disc;
		TextView worktest_join_num;
		TextView worktest_join_again;
	}
}
