/*
 * Shows the user's collected events from a shared ObjCollectEvent list as item_my_collect_event
 * rows. Each row shows a logo, a title, "province-city", a start-end time range and a price label.
 * Times come from VeDate.formatEventTime applied to numeric timestamps. Zero prices show a free
 * label; all other prices get a highlight background and a "¥" prefix. There are no click
 * handlers, so taps are left to the ListView.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjCollectEvent;
import com.valvadex.wedoli.util.VeDate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyCollectEventListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced by the caller's list in the constructor; the two share it.
	 */
	private List<ObjCollectEvent> event_list = new ArrayList<ObjCollectEvent>();
	private DisplayImageOptions options = MyApplication
			.getDisplayDefaultOption();
	/**
	 * Used only to resolve the price background colour resource.
	 */
	private Context mContext;

	public MyCollectEventListAdapter(Context mContext,
			List<ObjCollectEvent> event_list) {
		inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.event_list = event_list;
	}

	@Override
	public int getCount() {
		return event_list.size();
	}

	@Override
	public Object getItem(int position) {
		return event_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final ObjCollectEvent event = event_list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_collect_event,
					parent, false);
			viewHolder.event_logo = (ImageView) convertView
					.findViewById(R.id.event_logo);
			viewHolder.event_title = (TextView) convertView
					.findViewById(R.id.event_title);
			viewHolder.event_city = (TextView) convertView
					.findViewById(R.id.event_city);
			viewHolder.event_time = (TextView) convertView
					.findViewById(R.id.event_time);
			viewHolder.event_price = (TextView) convertView
					.findViewById(R.id.event_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(event.logo, viewHolder.event_logo,	options);
		viewHolder.event_title.setText(event.title);
		// Joins province and city with a dash, so "P" and "C" show as "P-C".
		viewHolder.event_city.setText(event.prov + "-" + event.city);
		// started and ended must be numeric strings, because Long.parseLong throws
		// NumberFormatException on anything else, including an empty string.
		String sStart = VeDate.formatEventTime(Long.parseLong(event.started));
		String eEnd = VeDate.formatEventTime(Long.parseLong(event.ended));
		viewHolder.event_time.setText(sStart + "-" + eEnd);
		// Treats exactly "0", "0.0" and "0.00" as free; strings such as "0.000" or " 0" fall into
		// the paid branch. price must be non-null, since equals is called on it.
		if (event.price.equals("0") || event.price.equals("0.0")
				|| event.price.equals("0.00")) {
			viewHolder.event_price.setText("免费");
		} else {
			viewHolder.event_price
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.answer_false));
			// A paid price of "25" is shown as "¥25"; the price string is used as it is, without
			// any formatting.
			viewHolder.event_price.setText("¥"+event.price);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView event_logo;
		TextView event_title;
		TextView event_city;
		TextView event_time;
		TextView event_price;
	}
}
