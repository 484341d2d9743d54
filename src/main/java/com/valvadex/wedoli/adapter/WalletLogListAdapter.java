/*
 * Binds wallet log entries to rows of item_wallet_log and reuses recycled rows through a
 * ViewHolder kept in the view tag. Each row shows the type and description text, a signed
 * two-decimal amount coloured by whether the entry is income, a formatted time with a raw
 * fallback, and the state text.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.object.ObjWalletLog;
import com.valvadex.wedoli.util.VeDate;

import java.util.ArrayList;

/**
 * The wallet's income and expense lines: type and description, the amount signed by sztype ("1"
 * income "+", otherwise expense "-"), the time and the state text. The list is kept by reference.
 */
public class WalletLogListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ObjWalletLog> walletLogList;
	private LayoutInflater inflater;

	public WalletLogListAdapter(Context mContext, ArrayList<ObjWalletLog> walletLogList) {
		this.mContext = mContext;
		this.walletLogList = walletLogList;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return walletLogList.size();
	}

	@Override
	public Object getItem(int position) {
		return walletLogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ObjWalletLog walletLog = walletLogList.get(position);
		ViewHolder viewHolder;
		// The first use of a row inflates the layout and caches its five TextViews in the tag, so
		// recycled rows skip every findViewById lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wallet_log, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.wallet_log_type = (TextView) convertView.findViewById(R.id.wallet_log_type);
			viewHolder.wallet_log_descp = (TextView) convertView.findViewById(R.id.wallet_log_descp);
			viewHolder.wallet_log_amount = (TextView) convertView.findViewById(R.id.wallet_log_amount);
			viewHolder.wallet_log_time = (TextView) convertView.findViewById(R.id.wallet_log_time);
			viewHolder.wallet_log_status = (TextView) convertView.findViewById(R.id.wallet_log_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.wallet_log_type.setText(walletLog.typetxt);
		viewHolder.wallet_log_descp.setText(walletLog.descp);
		// Only sztype "1" is income; any other value, including null, is shown as an expense.
		boolean income = "1".equals(walletLog.sztype);
		// The sign comes from sztype and the digits from the absolute amount, so any stored sign
		// is ignored: amount -12.5 with sztype "1" shows "+12.50", and amount 3 with sztype "2"
		// shows "-3.00".
		viewHolder.wallet_log_amount.setText((income ? "+" : "-") + String.format("%.2f", Math.abs(walletLog.amount)));
		viewHolder.wallet_log_amount.setTextColor(mContext.getResources().getColor(
				income ? R.color.answer_false : R.color.base));
		// created must hold a number for formatDetailTime; a null or non-numeric value makes
		// parseLong throw, and the raw string is shown instead.
		try {
			viewHolder.wallet_log_time.setText(VeDate.formatDetailTime(Long.parseLong(walletLog.created)));
		} catch (Exception e) {
			viewHolder.wallet_log_time.setText(walletLog.created);
		}
		viewHolder.wallet_log_status.setText(walletLog.statustxt);
		return convertView;
	}

	static class ViewHolder {
		TextView wallet_log_type;
		TextView wallet_log_descp;
		TextView wallet_log_amount;
		TextView wallet_log_time;
		TextView wallet_log_status;
	}
}
