/*
 * Lists evaluations as banner rows, each with a picture, a title and a participant count. On every
 * bind the picture's height is recomputed from the screen width, which is read through the
 * EvalMainActivity's window manager. Tapping a row opens EvalBeginActivity with the evaluation's
 * id, description, title and picture as extras. Views are inflated only when none is given and are
 * cached in a ViewHolder tag.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.eval.EvalBeginActivity;
import com.valvadex.wedoli.eval.EvalMainActivity;
import com.valvadex.wedoli.object.ObjEval;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewEvalListAdapter extends BaseAdapter {
	private List<ObjEval> eval_list = new ArrayList<ObjEval>();
	private LayoutInflater inflater;
	private Context mContext;
	private DisplayImageOptions options = MyApplication.getDisplayDefaultOption();
	/**
	 * Held only to read the default display's metrics for sizing the logo.
	 */
	private EvalMainActivity evalMainActivity;

	public NewEvalListAdapter(EvalMainActivity evalMainActivity, Context mContext,
			List<ObjEval> eval_list) {
		this.mContext = mContext;
		this.eval_list = eval_list;
		this.evalMainActivity=evalMainActivity;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ObjEval eval = eval_list.get(position);
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_eval_new, parent, false);
			viewHolder.eval_logo = (ImageView) convertView
					.findViewById(R.id.eval_logo);
			viewHolder.eval_title = (TextView) convertView
					.findViewById(R.id.eval_title);

			viewHolder.eval_join_num = (TextView) convertView
					.findViewById(R.id.eval_join_num);
			viewHolder.eval_join = (TextView) convertView
					.findViewById(R.id.eval_begin);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		// Display metrics are read again on every bind; only widthPixels is used.
		DisplayMetrics dm=new DisplayMetrics();
		evalMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		ViewGroup.LayoutParams para;
		para = viewHolder.eval_logo.getLayoutParams();
		// On a 1080 px wide screen the height is 1080 * 261 / 1440 = 195, because integer division
		// drops the .75.
		int width = dm.widthPixels;
		// Keep the logo at a 1440:261 aspect ratio of the screen width
		para.height = width * 261 / 1440;
		// Setting the params back on the view makes it lay out again with the new height.
		viewHolder.eval_logo.setLayoutParams(para);
		ImageLoader.getInstance().displayImage(eval.pic, viewHolder.eval_logo,
				options);

		viewHolder.eval_title.setText(eval.title); 
		viewHolder.eval_join_num.setText(eval.joinum + "人已测试");
		// The listener is replaced on every bind and captures this row's final eval, so a recycled
		// view launches the evaluation it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EvalBeginActivity.class);
				intent.putExtra("eval_id", eval.id);
				intent.putExtra("eval_descp", eval.descp);
				intent.putExtra("eval_title", eval.title);
				intent.putExtra("eval_pic", eval.pic);
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView eval_logo;
		TextView eval_title;
		TextView eval_join_num;
		TextView eval_join;

	}
}
