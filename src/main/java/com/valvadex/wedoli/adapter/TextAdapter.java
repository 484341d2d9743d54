/*
 * Shows each list item as one text row holding String.valueOf of the item. The row at
 * selectedPosition gets selectedDrawable as its background and every other row gets
 * selectorDrawable. One shared click listener reads the row's position from its tag, selects that
 * row, which redraws all rows through notifyDataSetChanged, and then calls the item listener.
 * setSelectedPositionNoNotify only moves the mark, so the new background shows after the next
 * notify or rebind.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.zalmenex.com.R;

/**
 * 文字列表（每行显示一项的 toString()）：选中的行用 selectedDrawable 作背景，其余行用 selectorDrawable（按下效果）。
 * 点击一行即选中它并回调 OnItemClickListener。
 */
public class TextAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private Context context;
	private List<?> list;
	private int selectedDrawable;
	private int selectorDrawable;
	private float textSize;
	/**
	 * -1 matches no position, since positions start at 0, so at first every row uses
	 * selectorDrawable.
	 */
	private int selectedPosition = -1;
	private OnItemClickListener onItemClickListener;

	private final View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is rewritten on every bind, so a recycled view reports the position it
			// currently shows, not the one it was inflated for.
			int position = (Integer) view.getTag();
			setSelectedPosition(position);
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(view, position);
			}
		}
	};

	public TextAdapter(Context context, List<?> list, int selectedDrawable, int selectorDrawable) {
		this.context = context;
		this.list = list;
		this.selectedDrawable = selectedDrawable;
		this.selectorDrawable = selectorDrawable;
	}

	/** 文字大小，单位 sp */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setSelectedPositionNoNotify(int position) {
		selectedPosition = position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int position) {
		return String.valueOf(list.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_text, parent, false);
			// The listener is attached only when the view is inflated; recycled views keep it.
			textView.setOnClickListener(rowClickListener);
		}
		textView.setTag(position);
		textView.setText(getItem(position));
		// A textSize of 0, the default, leaves the size from the layout.
		if (textSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		textView.setBackgroundResource(position == selectedPosition ? selectedDrawable : selectorDrawable);
		return textView;
	}
}
