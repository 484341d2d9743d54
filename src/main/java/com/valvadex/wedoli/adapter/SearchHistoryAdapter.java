/*
 * Shows a list of search-history strings, one per item_text row, whose root view is itself the
 * TextView. No holder is needed, because the recycled view is cast directly and only its text
 * changes. The list is held by reference, so the owner edits it and then notifies the adapter.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalmenex.com.R;

import java.util.ArrayList;

/**
 * 职位搜索的最近搜索词，一行一个（item_text）；点击由列表的 OnItemClickListener 处理。
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private ArrayList<String> mHistory;
	private LayoutInflater inflater;

	public SearchHistoryAdapter(Context context, ArrayList<String> history) {
		mHistory = history;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This cast depends on item_text having a TextView as its root; both a recycled view and a
		// newly inflated one are used directly as the row.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) inflater.inflate(R.layout.item_text, parent, false);
		}
		textView.setText(mHistory.get(position));
		return textView;
	}

}
