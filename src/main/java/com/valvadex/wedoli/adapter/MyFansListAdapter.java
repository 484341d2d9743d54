/*
 * Shows a fans list from a shared ObjGetRelation list, using the same row layout and tap behaviour
 * as MyAttentionListAdapter. Tapping a row opens ArchivesActivity for that person. A long press
 * builds a new dialog whose choices are a private letter, an add-friend request passed to
 * MyRelationActivity.requestFriend, and cancel. The dialog widget fields are overwritten on each
 * long press, so they always refer to the latest dialog.
 */
package com.valvadex.wedoli.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.archives.ArchivesActivity;
import com.valvadex.wedoli.notifi.PrvletterNotifyDetailActivity;
import com.valvadex.wedoli.object.ObjGetRelation;
import com.valvadex.wedoli.relation.MyRelationActivity;
import com.valvadex.wedoli.relation.RelationSearchActivity;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyFansListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced by the caller's list in the constructor; the adapter and the activity work on the
	 * same list.
	 */
	private List<ObjGetRelation> person_list = new ArrayList<ObjGetRelation>();
	DisplayImageOptions options = MyApplication.getDisplayOption();
	/**
	 * Receives the add-friend request from the dialog; the adapter sends nothing itself.
	 */
	MyRelationActivity myRelationActivity;
	private Context mContext;
	RelationSearchActivity relationSearchActivity;

	public MyFansListAdapter(MyRelationActivity myRelationActivity,
			Context mContext, List<ObjGetRelation> person_list) {
		this.myRelationActivity = myRelationActivity;
		this.person_list = person_list;
		inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return person_list.size();
	}

	@Override
	public Object getItem(int position) {
		ObjGetRelation person = person_list.get(position);
		return person;
	}

	@Override
	public long getItemId(int position) {
		// Position is returned as the id, so ids do not follow a person when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final ObjGetRelation person = person_list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_attention_list, parent,
					false);
			viewHolder.person_logo = (RoundedImageView) convertView
					.findViewById(R.id.person_logo);
			viewHolder.person_name = (TextView) convertView
					.findViewById(R.id.person_name);
			viewHolder.person_comapny_position = (TextView) convertView
					.findViewById(R.id.person_comapny_position);
			viewHolder.person_detail_layout = (LinearLayout) convertView
					.findViewById(R.id.person_detail_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.person_name.setText(person.username);
		// Joins company and position with a dash, so "A" and "B" show as "A-B".
		viewHolder.person_comapny_position.setText(person.scname + "-"
				+ person.sjname);
		// Loads the avatar asynchronously with the shared display options.
		ImageLoader.getInstance().displayImage(person.logourl,
				viewHolder.person_logo, options);
		// Listeners are reset on every bind so that the captured person and position match the row
		// as it is shown now.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ArchivesActivity.class);
				Bundle bundle = new Bundle();
				// The flag "other" along with touid and username tells ArchivesActivity which
				// person's profile to open.
				bundle.putString("flag", "other");
				bundle.putString("touid", person.uid);
				bundle.putString("username", person.username);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setDialog(position);
				// Returning true consumes the long press, so the view does not also treat it
				// as an ordinary click.
				return true;
			}
		});
		return convertView;
	}
	/**
	 * Reassigned on every setDialog call, so they only track the most recent dialog.
	 */
	RelativeLayout private_letter;
	RelativeLayout relation_act;
	RelativeLayout cancel;
	private Dialog dialog;
	private TextView relation_tv;

	/**
	 * Creates a new non-cancelable dialog for each long press. The handlers read
	 * person_list.get(position) when clicked, so they use whichever entry holds that index at that
	 * moment.
	 */
	private void setDialog(final int position) {
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(R.layout.relation_private_letter_popwindow);
		private_letter = (RelativeLayout) dialog
				.findViewById(R.id.private_letter);
		relation_act = (RelativeLayout) dialog.findViewById(R.id.relation_act);
		cancel = (RelativeLayout) dialog.findViewById(R.id.cancel);
		relation_tv = (TextView) dialog.findViewById(R.id.relation_tv);
		// Labels the action for this list; the attention list uses the same dialog layout with an
		// unfriend label and action.
		relation_tv.setText("加好友");
		// Turning off cancel means the back key leaves the dialog open; only the three buttons
		// below close it.
		dialog.setCancelable(false);
		dialog.show();
		private_letter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(
						mContext,
						PrvletterNotifyDetailActivity.class);
				intent.putExtra("touid", person_list.get(position).uid);
				mContext.startActivity(intent);
				dialog.dismiss();
			}
		});
		relation_act.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The friend request is handed to the activity, and the dialog closes at once
				// without waiting for a result.
				myRelationActivity.requestFriend(person_list.get(position).uid);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}
	
	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		RoundedImageView person_logo;
		TextView person_name;
		TextView person_comapny_position;
		LinearLayout person_detail_layout;
	}
}
