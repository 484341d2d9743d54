/*
 * Binds people-search results to item_relation_search rows showing avatar, name, a
 * company-position line, region and one action button. The isfriend field sets both the button's
 * label and what a tap does. When isfriend is 1, a tap calls the search activity's
 * delDoubleFriend; any other value calls requestFriend. Both calls pass the person's uid. The
 * adapter calls those methods on a RelationSearchActivity it holds directly, and it reads the
 * caller's list by reference.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjGetRelation;
import com.valvadex.wedoli.relation.RelationSearchActivity;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索人脉的结果：头像、姓名、公司-职位、所在地，右侧按钮加好友（已是好友时解除好友）
 */
public class RelationSearchListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The empty initial list is replaced in the constructor, so every count and lookup reads the
	 * caller's list. A null argument would make getCount throw.
	 */
	private List<ObjGetRelation> person_list = new ArrayList<ObjGetRelation>();
	/**
	 * Display options fetched from MyApplication when the adapter is created and used for every
	 * avatar load.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private RelationSearchActivity relationSearchActivity;

	public RelationSearchListAdapter(RelationSearchActivity relationSearchActivity,
			Context mContext, List<ObjGetRelation> person_list) {
		inflater = LayoutInflater.from(mContext);
		this.person_list = person_list;
		this.relationSearchActivity = relationSearchActivity;
	}

	@Override
	public int getCount() {
		return person_list.size();
	}

	@Override
	public Object getItem(int position) {
		return person_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Declared final so the click listener below captures this row's person; the listener is
		// replaced on every bind, so a recycled view never acts on an earlier person.
		final ObjGetRelation person = person_list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_relation_search, parent,
					false);
			viewHolder.person_logo = (RoundedImageView) convertView
					.findViewById(R.id.person_logo);
			viewHolder.person_name = (TextView) convertView
					.findViewById(R.id.person_name);
			viewHolder.person_comapny_position = (TextView) convertView
					.findViewById(R.id.person_comapny_position);
			viewHolder.person_address = (TextView) convertView
					.findViewById(R.id.person_address);
			viewHolder.person_action = (TextView) convertView
					.findViewById(R.id.person_action);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The load is started on every bind, recycled views included, so the image view is always
		// pointed at this person's logourl.
		ImageLoader.getInstance().displayImage(person.logourl,
				viewHolder.person_logo, options);
		viewHolder.person_name.setText(person.username);
		// The two fields are joined as they are, so "Shop" and "Manager" give "Shop-Manager"; the
		// region line joins prov and city with a space in the same way.
		viewHolder.person_comapny_position.setText(person.scname + "-"
				+ person.sjname);
		viewHolder.person_address.setText(person.prov + " " + person.city);
		// 已是好友（isfriend 1）：解除好友；否则：加好友
		if (person.isfriend == 1) {
			viewHolder.person_action.setText("解除好友");
		} else {
			viewHolder.person_action.setText("加好友");
		}
		viewHolder.person_action.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isfriend is read again at tap time from the same object that chose the label, so
				// the two branches mirror the label choice above.
				if (person.isfriend == 1) {
					relationSearchActivity.delDoubleFriend(person.uid);
				} else {
					relationSearchActivity.requestFriend(person.uid);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView person_logo;
		TextView person_name;
		TextView person_comapny_position;
		TextView person_address;
		TextView person_action;
	}
}
