/*
 * Shows the user's evaluations from a shared ObjEval list as item_my_eval rows, each with a small
 * picture, a title, a description and a participant count. Tapping a row starts EvalBeginActivity
 * with that evaluation's id. Rows are recycled through a tag-stored holder, so every visible field
 * and the click handler are set again on each bind.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.eval.EvalBeginActivity;
import com.valvadex.wedoli.object.ObjEval;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyEvalListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the caller's list, so the caller controls its contents.
	 */
	private List<ObjEval> eval_list = new ArrayList<ObjEval>();
	private DisplayImageOptions options = MyApplication
			.getDisplayDefaultOption();
	/**
	 * Used both as the Intent's source context and to start the activity, so it must be able to
	 * start activities.
	 */
	private Context mContext;

	public MyEvalListAdapter(Context mContext, List<ObjEval> eval_list) {
		this.mContext = mContext;
		this.eval_list = eval_list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return eval_list.size();
	}

	@Override
	public Object getItem(int position) {
		return eval_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final ObjEval eval = eval_list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_eval, parent, false);
			viewHolder.eval_logo = (ImageView) convertView
					.findViewById(R.id.eval_logo);
			viewHolder.eval_title = (TextView) convertView
					.findViewById(R.id.eval_title);
			viewHolder.eval_disc = (TextView) convertView
					.findViewById(R.id.eval_disc);
			viewHolder.eval_join_num = (TextView) convertView
					.findViewById(R.id.eval_join_num);
			viewHolder.eval_join_again = (TextView) convertView
					.findViewById(R.id.eval_join_again);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Loads picsmall asynchronously, using the default display options from MyApplication.
		ImageLoader.getInstance().displayImage(eval.picsmall, viewHolder.eval_logo, options);
		viewHolder.eval_title.setText(eval.title);
		viewHolder.eval_disc.setText(eval.descp);
		// Adds a fixed "people tested" suffix to joinum, so a count of 12 shows as 12 followed by
		// that suffix.
		viewHolder.eval_join_num.setText(eval.joinum + "人已测试");
		// A new listener is set on each bind so that it captures the eval now shown in the row,
		// not one from an earlier use of the view.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EvalBeginActivity.class);
				// The activity receives the evaluation by its id under the "eval_id" extra.
				intent.putExtra("eval_id", eval.id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView eval_logo;
		TextView eval_title;
		TextView eval_disc;
		TextView eval_join_num;
		TextView eval_join_again;
	}
}
