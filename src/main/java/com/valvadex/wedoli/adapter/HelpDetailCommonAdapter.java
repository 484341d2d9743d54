/*
 * Binds a list of Help records to item_list_help rows, one row per record, in list order. Each row
 * is inflated once and its child views are cached in a ViewHolder stored as the view's tag, so
 * recycled rows skip the lookups. On every bind the row shows the user name, the avatar (loaded by
 * ImageLoader with the application's shared display options), the title and an action label chosen
 * by the record's type. The answer block and the accept mark are hidden first, then shown again
 * only for the types that carry an answer.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.Help;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HelpDetailCommonAdapter extends BaseAdapter {
	
	/**
	 * Display options come from MyApplication, so every adapter that asks for them there uses the
	 * same image settings.
	 */
	DisplayImageOptions options;
	/**
	 * The caller's list is kept as given, so the caller can change it and then call
	 * notifyDataSetChanged to refresh the rows.
	 */
	private List<Help> mHelps;
	private LayoutInflater inflater;
	//类型
	private String[] typeString = new String[]{"发布了该问题","回答了该问题","关注了该问题","赞同了该答案","采纳了该答案"};
	

	/**
	 * The context is used here only to get the inflater; no reference to it is stored.
	 */
	public HelpDetailCommonAdapter(Context context, List<Help> helps) {
		mHelps = helps;
		inflater = LayoutInflater.from(context);
		options = MyApplication.getDisplayOption();
	}

	@Override
	public int getCount() {
		return mHelps.size();
	}

	@Override
	public Object getItem(int position) {
		return mHelps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// The lookups run only when no recycled row is passed in; a recycled row already holds its
		// ViewHolder in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_help, parent,
					false);
			viewHolder.avatar  = (ImageView) convertView.findViewById(R.id.avatorImageView);
			viewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
			viewHolder.isAcceptImageView = (ImageView)convertView.findViewById(R.id.isAcceptImageView);
			viewHolder.titleTextView  = (TextView) convertView.findViewById(R.id.helpTitleTextView);
			viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);
			viewHolder.numTextView  = (TextView) convertView.findViewById(R.id.numTextView);
			viewHolder.answerTextView  = (TextView) convertView.findViewById(R.id.answerTextView);
			viewHolder.answerLayout = (LinearLayout)convertView.findViewById(R.id.answerLayout);
			convertView.setTag(viewHolder);
		} 
		
			Help help = mHelps.get(position);
			
			// The holder is read back from the tag on both paths, so a new row and a recycled row
			// are bound by the same code.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.userNameTextView.setText(help.username);
			ImageLoader.getInstance().displayImage(help.avatar, viewHolder.avatar, options);
			viewHolder.titleTextView.setText(help.title);
			// Type 0 and type 1 both map to the first label, and any other type maps to type minus
			// one, so type 3 gives index 2. The type must be between 0 and 5 to fall inside the
			// five labels.
			viewHolder.typeTextView.setText(typeString[help.type==0?0:help.type-1]);
			// Both parts are reset to GONE on every bind, because a recycled row may still show
			// them from the item it held before.
			viewHolder.isAcceptImageView.setVisibility(View.GONE);
			viewHolder.answerLayout.setVisibility(View.GONE);
			switch(help.type){
			   
			   // Case 5 has no break, so it falls through to the answer block: an accepted answer
			   // shows the accept mark and the answer. Types 2 and 4 show only the answer block.
			   case 5:
				   viewHolder.isAcceptImageView.setVisibility(View.VISIBLE);
			   case 2:
			   case 4:
				   viewHolder.answerLayout.setVisibility(View.VISIBLE);
				   viewHolder.numTextView.setText(String.valueOf(help.answernum));
				   viewHolder.answerTextView.setText(help.answer);
				   break;
			}
			
			
		

		return convertView;
	}

	/**
	 * The ViewHolder holds the child views found once at inflation, so later binds need no
	 * findViewById calls.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView userNameTextView,typeTextView,titleTextView,numTextView,answerTextView;
		ImageView isAcceptImageView;
		LinearLayout answerLayout;
	}

}
