/*
 * Lists the events a user has joined. Each row shows the event logo, title, "province-city"
 * location, start–end time range, price and a status label. The status label comes from the status
 * and paystatus strings. Rows follow the usual recycle pattern: views are inflated and cached in a
 * ViewHolder tag only when none is given, then rebound on every call. The logo is loaded
 * asynchronously with the default display options.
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
import com.valvadex.wedoli.object.ObjJoinEvent;
import com.valvadex.wedoli.util.VeDate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyJoinEventListAdapter extends BaseAdapter {
	private List<ObjJoinEvent> event_list=new ArrayList<ObjJoinEvent>();
	private LayoutInflater inflater;
	/**
	 * The context is kept so the paid-price branch can read a color resource.
	 */
	private Context mContext;
	private DisplayImageOptions options = MyApplication
			.getDisplayDefaultOption();
	
	public MyJoinEventListAdapter(Context context,List<ObjJoinEvent> event_list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.event_list=event_list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ObjJoinEvent event=event_list.get(position);
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_my_join_event, parent, false);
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
			viewHolder.event_status = (TextView) convertView
					.findViewById(R.id.event_status);
			
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance().displayImage(event.logo, viewHolder.event_logo, options);
		
		viewHolder.event_title.setText(event.title);
		viewHolder.event_city.setText(event.prov +"-"+event.city);
		// started and ended are each parsed as long and formatted by VeDate.formatEventTime, then
		// joined with a hyphen; non-numeric text in either throws NumberFormatException.
		viewHolder.event_time.setText((VeDate.formatEventTime(Long.parseLong((event.started)))+"-"+VeDate.formatEventTime(Long.parseLong((event.ended)))));
		// The price is compared as text, so "0", "0.0" and "0.00" show the free label, while any
		// other value, such as "15.5", shows "¥15.5" on a colored background.
		if(event.price.equals("0")||event.price.equals("0.0")||event.price.equals("0.00")){
			viewHolder.event_price.setText("免费");
		}else{
			viewHolder.event_price.setBackgroundColor(mContext.getResources().getColor(R.color.answer_false));
			viewHolder.event_price.setText("¥" + event.price);
		}
		// A cancelled event (status "2") takes priority over payment state; otherwise paystatus
		// "0" or "1" shows the registered label and "2" shows the unpaid label.
		if (event.status.equals("2")) {
			viewHolder.event_status.setText("已取消");
		} else if (event.paystatus.equals("0") || event.paystatus.equals("1")) {
			viewHolder.event_status.setText("已报名");
		} else if (event.paystatus.equals("2")) {
			viewHolder.event_status.setText("未付款");
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView event_logo;
		TextView event_title;
		TextView event_city;
		TextView event_time;
		TextView event_price;
		TextView event_status;
	}

}
