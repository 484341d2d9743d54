/*
 * Binds Help records to item_list_help_attention rows that show a title, an answer count and a
 * view count. The suffix text for the two counts is read from string resources once, in the
 * constructor, so binding does no resource lookups. Rows are recycled through a ViewHolder kept in
 * the view's tag.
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
import com.valvadex.wedoli.object.Help;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class HelpRelAttAdapter extends BaseAdapter {
	
	DisplayImageOptions options;
	private List<Help> mHelps;
	private LayoutInflater inflater;
	/**
	 * Index 0 holds the suffix placed after the view count, and index 1 the suffix placed after
	 * the answer count. The constructor fills both.
	 */
	private String[] strings = new String[2];
	

	public HelpRelAttAdapter(Context context, List<Help> helps) {
		mHelps = helps;
		inflater = LayoutInflater.from(context);
		options = MyApplication.getDisplayOption();
		// Resource strings are read once here, so they stay fixed for the adapter's life even if
		// the locale changes later.
		strings[0] = context.getResources().getString(R.string.blow_attention);
		strings[1] = context.getResources().getString(R.string.blow_answer);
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
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_help_attention, parent,
					false);
			viewHolder.titleTextView  = (TextView) convertView.findViewById(R.id.helpTitleTextView);
			viewHolder.attentionNumTextView = (TextView) convertView.findViewById(R.id.attentionNumTextView);
			viewHolder.answerNumTextView  = (TextView) convertView.findViewById(R.id.answerNumTextView);
			convertView.setTag(viewHolder);
		} 
		
			// The item is read before the holder; the holder is taken from the tag whether the row
			// was just inflated or recycled.
			Help help = mHelps.get(position);
			
			viewHolder = (ViewHolder) convertView.getTag();
			
			
			viewHolder.titleTextView.setText(help.title);
			// The number and its suffix are joined as plain text with no separator, so answernum 3
			// shows as "3" followed directly by the resource text.
			viewHolder.answerNumTextView.setText(help.answernum+strings[1]);
			// The attention suffix goes after viewnum, not after a separate attention count.
			viewHolder.attentionNumTextView.setText(help.viewnum+strings[0]);
			
		

		return convertView;
	}

	static class ViewHolder {
		TextView attentionNumTextView,titleTextView,answerNumTextView;
	}

}
