/*
 * Shows star ratings. Each item_select_star row puts as many black-star characters in
 * select_star_text as its Integer says. The list is held by reference, and a null list counts as
 * empty.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.zalmenex.com.R;

/**
 * 星级选择列表：每行按数字显示相应个数的星（★）。
 */
public class SelectStarAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> list;

	public SelectStarAdapter(Context context, List<Integer> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Integer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_star, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.select_star_text);
		Integer count = list.get(position);
		StringBuilder stars = new StringBuilder();
		// Appends one ★ per unit, so 3 gives "★★★". A null, zero or negative count gives an empty
		// string, and that empty string also clears text left on a recycled row.
		for (int i = 0; count != null && i < count; i++) {
			stars.append('\u2605');
		}
		textView.setText(stars.toString());
		return convertView;
	}
}
