/*
 * Shows evaluation entries in item_eval_hot rows: a small logo, the title, the description and a
 * join count followed by a fixed suffix. Each bind attaches a click listener that opens
 * EvalBeginActivity for that entry, passing its id, description, title and full picture as extras.
 * Rows are recycled through a ViewHolder kept in the view's tag.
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
import com.valvadex.wedoli.eval.EvalBeginActivity;
import com.valvadex.wedoli.object.ObjEval;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HotEvalListAdapter extends BaseAdapter{
	/**
	 * The starting empty list is replaced by the caller's list in the constructor, so the adapter
	 * reads that same list object.
	 */
	private List<ObjEval> eval_list = new ArrayList<ObjEval>();
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	/**
	 * The context is kept because the click handler uses it to build the Intent and to start the
	 * activity.
	 */
	private Context mContext;
	
	public HotEvalListAdapter(Context mContext,List<ObjEval> listEval){
		this.mContext = mContext;
		this.eval_list = listEval;
		inflater = LayoutInflater.from(mContext);
		// This adapter uses the default display options from MyApplication, not the shared set
		// that the other adapters use.
		options = MyApplication.getDisplayDefaultOption();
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
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_eval_hot,parent,false);
			viewHolder.eval_logo = (ImageView)convertView.findViewById(R.id.eval_logo);
			viewHolder.eval_title = (TextView)convertView.findViewById(R.id.eval_title);
			viewHolder.eval_disc = (TextView)convertView.findViewById(R.id.eval_disc);
			viewHolder.eval_join_num = (TextView)convertView.findViewById(R.id.eval_join_num);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The list shows the small picture, while the click passes the full-size pic on to the
		// next screen.
		ImageLoader.getInstance().displayImage(eval.picsmall, viewHolder.eval_logo, options);
		viewHolder.eval_title.setText(eval.title);
		viewHolder.eval_disc.setText(eval.descp);
		viewHolder.eval_join_num.setText(eval.joinum+"人测试");
		// A new listener is set on every bind. It captures the final eval for this position, so a
		// recycled row opens the entry it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EvalBeginActivity.class);
				// These extra keys must match the ones EvalBeginActivity reads.
				intent.putExtra("eval_id", eval.id);
				intent.putExtra("eval_descp", eval.descp);
				intent.putExtra("eval_title", eval.title);
				intent.putExtra("eval_pic", eval.pic);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	static class ViewHolder{
		ImageView eval_logo;
		TextView eval_title;
		TextView eval_disc;
		TextView eval_join_num;
	}

}
