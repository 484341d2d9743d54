/*
 * Binds red-packet records to item_red_packet rows and reuses row views through a ViewHolder
 * stored as the row's tag. The status string decides each row's time text and button. "0" shows
 * the expiry time and an enabled button that passes the packet's rid to the listener. "1" shows
 * when the packet was received, and any other value shows the expiry time with the expired label.
 * Time strings go through time(), which formats numeric text and otherwise shows the value as it
 * came.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.object.ObjRedPacket;
import com.valvadex.wedoli.util.VeDate;

import java.util.ArrayList;

/**
 * The user's red packets: title, amount, time and state. An unopened packet (status "0") has an
 * "open" button that calls back openRedpacket(rid); an opened one ("1") says so, any other state is
 * shown as expired. The list is kept by reference.
 */
public class RedPacketListAdapter extends BaseAdapter {

	/** Called when the user opens an unopened red packet. */
	public interface OnClickListener {
		void openRedpacket(String rid);
	}

	/**
	 * Read in getView only to load the button labels from string resources.
	 */
	private Context mContext;
	private ArrayList<ObjRedPacket> redPacketList;
	/**
	 * Receives the rid when the button of a status "0" packet is tapped; it is called without a
	 * null check, so it must be non-null before such a tap.
	 */
	private OnClickListener onClickListener;
	private LayoutInflater inflater;

	public RedPacketListAdapter(Context mContext, ArrayList<ObjRedPacket> redPacketList,
			OnClickListener onClickListener) {
		this.mContext = mContext;
		this.redPacketList = redPacketList;
		this.onClickListener = onClickListener;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return redPacketList.size();
	}

	@Override
	public Object getItem(int position) {
		return redPacketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the anonymous click listener below captures this row's packet; each
		// bind installs a new listener, so a recycled view never opens a packet it showed earlier.
		final ObjRedPacket redPacket = redPacketList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_red_packet, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.red_packet_title = (TextView) convertView.findViewById(R.id.red_packet_title);
			viewHolder.red_packet_money = (TextView) convertView.findViewById(R.id.red_packet_money);
			viewHolder.red_packet_time = (TextView) convertView.findViewById(R.id.red_packet_time);
			viewHolder.red_packet_open = (TextView) convertView.findViewById(R.id.red_packet_open);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.red_packet_title.setText(redPacket.title);
		// The amount is concatenated as is with the yuan unit, so an amount of 8.88 shows as "8.88
		// 元".
		viewHolder.red_packet_money.setText(redPacket.amount + " 元");
		if ("0".equals(redPacket.status)) {
			viewHolder.red_packet_time.setText("有效期至 " + time(redPacket.ended));
			viewHolder.red_packet_open.setText(mContext.getResources().getString(R.string.red_packet_open));
			viewHolder.red_packet_open.setEnabled(true);
			viewHolder.red_packet_open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickListener.openRedpacket(redPacket.rid);
				}
			});
		} else {
			if ("1".equals(redPacket.status)) {
				viewHolder.red_packet_time.setText("领取于 " + time(redPacket.received));
				viewHolder.red_packet_open.setText(mContext.getResources().getString(R.string.red_packet_opened));
			} else {
				viewHolder.red_packet_time.setText("有效期至 " + time(redPacket.ended));
				viewHolder.red_packet_open.setText(mContext.getResources().getString(R.string.red_packet_expired));
			}
			// Rows are recycled, so both the enabled state and the listener must be cleared here;
			// otherwise a view last used for an unopened packet would keep a live button that
			// sends the old rid.
			viewHolder.red_packet_open.setEnabled(false);
			viewHolder.red_packet_open.setOnClickListener(null);
		}
		return convertView;
	}

	/** Epoch seconds as a date and time; anything else as sent. */
	private static String time(String seconds) {
		// Long.parseLong rejects null, empty or non-numeric text, and any exception from parsing
		// or formatting falls through to the catch. A digits-only string is therefore formatted,
		// while "abc" is shown as "abc".
		try {
			return VeDate.formatDetailTime(Long.parseLong(seconds));
		} catch (Exception e) {
			return seconds;
		}
	}

	/**
	 * Holds the four row views, found once at inflation and kept as the row's tag so that recycled
	 * rows skip findViewById.
	 */
	static class ViewHolder {
		TextView red_packet_title;
		TextView red_packet_money;
		TextView red_packet_time;
		TextView red_packet_open;
	}
}
