/*
 * Single-choice list for a pop-up. Each row shows its item's toString() in the select_text view.
 * The row at selectPosition gets the selected text and background colours, and every other row
 * gets the normal ones. Changing the selection redraws the list through notifyDataSetChanged.
 * Subclasses pass their own row layout through the protected constructor, and that layout must
 * contain a TextView with id select_text.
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
 * 弹出选择框中的单选列表：每行显示 item.toString()，选中的行高亮。
 */
public class SelectAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;
	/**
	 * The value -1 matches no row, so nothing is highlighted until a selection is set; any
	 * position outside the list behaves the same way.
	 */
	private int selectPosition = -1;
	private int layout;

	public SelectAdapter(Context context, List<T> list) {
		this(context, list, R.layout.item_select);
	}

	/** layout: 行布局，其中文字的 id 为 select_text */
	protected SelectAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}

	/** 二级列表打开时预先选中的行，显示与 setSelectPosition 相同 */
	public void setSelectPositionChild(int selectPosition) {
		setSelectPosition(selectPosition);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getItem and getView
		// are not reached.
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
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.select_text);
		T item = list.get(position);
		// A null item shows as empty text instead of throwing on toString().
		textView.setText(item == null ? "" : item.toString());
		boolean selected = position == selectPosition;
		// Colours are set in both branches because recycled rows keep what they last showed;
		// setting only the selected case would leave stale highlights.
		textView.setTextColor(context.getResources().getColor(
				selected ? R.color.views_text_selected : R.color.views_text_normal));
		convertView.setBackgroundColor(context.getResources().getColor(
				selected ? R.color.views_item_bg_selected : R.color.views_item_bg_normal));
		return convertView;
	}
}
