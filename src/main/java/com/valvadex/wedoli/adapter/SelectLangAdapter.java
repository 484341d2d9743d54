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
 * 弹出菜单中的单选文字列表（文字居中）：每行显示 item.toString()，选中的行高亮。
 */
public class SelectLangAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;
	private int selectPosition = -1;

	public SelectLangAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_lang, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.select_lang_text);
		T item = list.get(position);
		textView.setText(item == null ? "" : item.toString());
		boolean selected = position == selectPosition;
		textView.setTextColor(context.getResources().getColor(
				selected ? R.color.views_text_selected : R.color.views_text_normal));
		convertView.setBackgroundColor(context.getResources().getColor(
				selected ? R.color.views_item_bg_selected : R.color.views_item_bg_normal));
		return convertView;
	}
}
