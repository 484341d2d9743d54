/*
 * Fills a list of circle members, one row per ObjCirclePerson, with avatar, name, role label,
 * company and position, sex icon and an action button. getView reuses rows through a ViewHolder
 * kept in the view's tag and rebinds every field on each call. The action button does one of two
 * things. For the row whose uid equals GlobalVariables.UID it asks CircleMainActivity to leave the
 * circle. For any other row it opens a dialog from setDialog offering a private letter, a friend
 * request or friend removal, and cancel. Each action is handed to CircleMainActivity or to a
 * started activity.
 */
package com.valvadex.wedoli.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.circle.CircleMainActivity;
import com.valvadex.wedoli.notifi.PrvletterNotifyDetailActivity;
import com.valvadex.wedoli.object.ObjCirclePerson;
import com.valvadex.wedoli.util.GlobalVariables;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CirclePersonListAdapter extends BaseAdapter {
	private List<ObjCirclePerson> person_list = new ArrayList<ObjCirclePerson>();
	/**
	 * Shared display options from MyApplication, used for every avatar load in this list.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private Context mContext;

	private LayoutInflater inflater;
	/**
	 * The dialog and the four dialog views below are reassigned by each setDialog call, and the
	 * listeners set there read this field, so they act on the dialog built most recently.
	 */
	private Dialog dialog;
	RelativeLayout private_letter;
	RelativeLayout relation_act, cancel;
	private TextView relation_tv;
	CircleMainActivity circleMainActivity;
	String circle_cid;

	/**
	 * Keeps the caller's list itself rather than a copy, so the owner edits that list and calls
	 * notifyDataSetChanged; context is used for inflating, drawables and starting activities,
	 * while circleMainActivity receives the circle and friend actions.
	 */
	public CirclePersonListAdapter(CircleMainActivity circleMainActivity,
			Context context, String circle_cid, List<ObjCirclePerson> person_list) {
		this.circleMainActivity = circleMainActivity;
		mContext = context;
		this.person_list = person_list;
		this.circle_cid = circle_cid;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		System.out.println(person_list.size());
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Held final so the click listener below acts on this row's person.
		final ObjCirclePerson person = person_list.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.circle_person_list_item,
					parent, false);
			viewHolder.circle_person_logo = (RoundedImageView) convertView
					.findViewById(R.id.circle_person_logo);
			viewHolder.circle_person_name = (TextView) convertView
					.findViewById(R.id.circle_person_name);
			viewHolder.circle_person_type = (TextView) convertView
					.findViewById(R.id.circle_person_type);
			viewHolder.circle_state = (TextView) convertView
					.findViewById(R.id.circle_state);
			viewHolder.circle_person_comapny_position = (TextView) convertView
					.findViewById(R.id.circle_person_comapny_position);
			viewHolder.circle_person_sex = (ImageView) convertView
					.findViewById(R.id.circle_person_sex);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(person.avatar,
				viewHolder.circle_person_logo, options);
		viewHolder.circle_person_name.setText(person.username);
		// Company or school and position are joined with "--", so "A" and "B" show as "A--B".
		viewHolder.circle_person_comapny_position.setText(person.compscho
				+ "--" + person.posspec);

		// status "0", "1" and "2" map to the member, administrator and circle-owner labels; status
		// must be non-null, and any other value sets no text, so the label keeps what it showed
		// before.
		if (person.status.equals("0")) {
			viewHolder.circle_person_type.setText("(成员)");
		} else if (person.status.equals("1")) {
			viewHolder.circle_person_type.setText("(管理员)");
		} else if (person.status.equals("2")) {
			viewHolder.circle_person_type.setText("(圈主)");
		}
		// The row matching GlobalVariables.UID gets the leave-circle label whatever isfriend
		// holds; for others isfriend 0 shows add friend and 1 shows mutual friends, and any other
		// value sets no text.
		if (person.uid.equals(GlobalVariables.UID)) {
			viewHolder.circle_state.setText("退出圈子");
		} else {
			if (person.isfriend == 0) {
				viewHolder.circle_state.setText("加好友");
			} else if (1 == person.isfriend) {
				viewHolder.circle_state.setText("互为好友");
			}
		}
		viewHolder.circle_person_sex.setVisibility(View.VISIBLE);
		// sex must be non-null: "1" shows the male icon, "2" the female icon.
		if (person.sex.equals("1")) {
			viewHolder.circle_person_sex.setImageDrawable(mContext
					.getResources().getDrawable(R.drawable.icon_male));
		} else if (person.sex.equals("2")) {
			viewHolder.circle_person_sex.setImageDrawable(mContext
					.getResources().getDrawable(R.drawable.icon_female));
		} else if (person.sex.equals("0")) {
			// The view is hidden only for "0"; every bind makes it visible first, so a recycled
			// row shows it again for later male or female rows.
			viewHolder.circle_person_sex.setVisibility(View.GONE);
		}
		// A new listener is set on every bind so it captures this row's person and position; it
		// repeats the uid check above to choose leaving the circle or the dialog.
		viewHolder.circle_state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (person.uid.equals(GlobalVariables.UID)) {
					circleMainActivity.quitCircle(GlobalVariables.UID,
							circle_cid);
				} else {
					setDialog(position, person.isfriend);
				}

			}
		});
		return convertView;
	}

	/**
	 * Builds and shows a new dialog on each call; with setCancelable(false) back and outside taps
	 * do not close it, so each of the three buttons dismisses it after acting.
	 */
	private void setDialog(final int position, final int isfriend) {
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(R.layout.relation_private_letter_popwindow);
		private_letter = (RelativeLayout) dialog
				.findViewById(R.id.private_letter);
		relation_act = (RelativeLayout) dialog.findViewById(R.id.relation_act);
		cancel = (RelativeLayout) dialog.findViewById(R.id.cancel);
		relation_tv = (TextView) dialog.findViewById(R.id.relation_tv);
		// isfriend 0 offers adding a friend; any other value offers removing the friendship.
		if (isfriend == 0) {
			relation_tv.setText("加好友");
		} else {
			relation_tv.setText("解除好友");
		}

		dialog.setCancelable(false);
		dialog.show();
		private_letter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The target uid is read from person_list by position when the button is pressed
				// and passed as the "touid" extra.
				Intent intent = new Intent(mContext,
						PrvletterNotifyDetailActivity.class);
				intent.putExtra("touid", person_list.get(position).uid);
				mContext.startActivity(intent);
				dialog.dismiss();
			}
		});
		relation_act.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isfriend is the value captured when the dialog opened: 0 sends a friend request,
				// anything else removes the mutual friendship.
				if (isfriend == 0) {
					circleMainActivity.requestFriend(person_list.get(position).uid);
				}else{
					circleMainActivity.delDoubleFriend(person_list.get(position).uid);
				}
				
				dialog.dismiss();

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
	}

	static class ViewHolder {
		RoundedImageView circle_person_logo;
		TextView circle_person_name;
		TextView circle_person_type;
		TextView circle_state;
		TextView circle_person_comapny_position;
		ImageView circle_person_sex;

	}
}
