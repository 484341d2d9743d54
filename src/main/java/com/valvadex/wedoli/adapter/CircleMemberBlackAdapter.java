/*
 * Supplies rows for a circle's blacklist, each showing avatar, name, "company-position" and, when
 * created holds a value, a formatted time followed by 被禁止. Tapping a row opens a dialog built from
 * the apply layout with the refuse option hidden and the agree option relabelled 解除黑名单. Confirming
 * passes the entry's bid and uid to the owning activity's setCircleManageBlack and then closes the
 * dialog.
 */
package com.valvadex.wedoli.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.circle.CircleManagerBlackActivity;
import com.valvadex.wedoli.object.ObjCircleManagerBlack;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CircleMemberBlackAdapter extends BaseAdapter {
	/**
	 * Replaced by the caller's list reference in the constructor; positions from the list view
	 * index it directly.
	 */
	private List<ObjCircleManagerBlack> circleManagerBlackList = new ArrayList<ObjCircleManagerBlack>();
	DisplayImageOptions options = MyApplication.getDisplayOption();// 网络图片显示的options

	private LayoutInflater inflater; // LayoutInflater实例
	CircleManagerBlackActivity circleManagerBlackActivity = null;
	String circle_cid;
	/**
	 * Dialog option views, reassigned on each setDialog call to point at the newest dialog.
	 */
	RelativeLayout apply_agree, apply_refuse, cancel;
	private Dialog dialog;

	private Context mContext;

	public CircleMemberBlackAdapter(CircleManagerBlackActivity circleManagerBlackActivity, Context context, String circle_cid, List<ObjCircleManagerBlack> circleManagerBlackList) {
		this.circleManagerBlackActivity = circleManagerBlackActivity;
		mContext = context;
		this.circleManagerBlackList = circleManagerBlackList;
		this.circle_cid = circle_cid;
		this.inflater = LayoutInflater.from(context);// 获取LayoutInflater实例

	}

	@Override
	public int getCount() {
		return circleManagerBlackList.size();
	}

	@Override
	public Object getItem(int position) {
		return circleManagerBlackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The entry is read at this position in the caller's list, with no sorting.
		final ObjCircleManagerBlack circleManagerBlack = circleManagerBlackList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_circle_member_black, parent, false);
			viewHolder.black_person_logo = (RoundedImageView) convertView.findViewById(R.id.black_person_logo);
			viewHolder.black_person_name = (TextView) convertView.findViewById(R.id.black_person_name);
			viewHolder.black_person_comapny_position = (TextView) convertView.findViewById(R.id.black_person_comapny_position);
			viewHolder.black_time = (TextView) convertView.findViewById(R.id.black_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Loads the avatar URL asynchronously with the app-wide display options.
		ImageLoader.getInstance().displayImage(circleManagerBlack.avatar, viewHolder.black_person_logo, options);
		viewHolder.black_person_name.setText(circleManagerBlack.username);
		// String.valueOf turns a null company into the text "null".
		viewHolder.black_person_comapny_position.setText(new StringBuilder(String.valueOf(circleManagerBlack.compscho)).append("-").append(circleManagerBlack.posspec).toString());
		// The time is set only when created holds a value, skipping both empty and the text
		// "null"; a non-numeric value would make Long.parseLong throw. A recycled row has its
		// time text cleared when this is skipped.
		if ((!circleManagerBlack.created.equals("")) && (!circleManagerBlack.created.equals("null"))) {
			// created is parsed as a long and formatted by VeDate.formatHelpReplyTime before 被禁止
			// is appended.
			viewHolder.black_time.setText(new StringBuilder(String.valueOf(VeDate.formatHelpReplyTime(Long.parseLong(circleManagerBlack.created)))).append("被禁止").toString());
		} else {
			viewHolder.black_time.setText("");
		}
		// A new listener on each bind replaces the recycled row's old one, so the click uses this
		// row's position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setDialog(position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView black_person_logo;
		TextView black_person_name, black_time, black_person_comapny_position;

	}

	/**
	 * 解除黑名单dialog
	 */
	private void setDialog(final int position) {
		// Looks up the entry by position when the row is tapped, not when it was bound.
		final ObjCircleManagerBlack circleManagerBlack = circleManagerBlackList.get(position);
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(R.layout.popwindow_circle_apply);
		apply_agree = (RelativeLayout) dialog.findViewById(R.id.apply_agree);
		TextView apply_agree_text = (TextView) dialog.findViewById(R.id.apply_agree_tv);
		apply_agree_text.setText("解除黑名单");
		apply_refuse = (RelativeLayout) dialog.findViewById(R.id.apply_refuse);
		// With refuse hidden, the dialog offers only the relabelled agree option and cancel.
		apply_refuse.setVisibility(View.GONE);
		cancel = (RelativeLayout) dialog.findViewById(R.id.cancel);
		// Back and outside touches do not close the dialog; only cancel or confirming dismisses
		// it.
		dialog.setCancelable(false);
		dialog.show();
		apply_agree.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both the blacklist record id and the user id go to the activity, which handles
				// the removal.
				circleManagerBlackActivity.setCircleManageBlack(circleManagerBlack.bid, circleManagerBlack.uid);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
}
