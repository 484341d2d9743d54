/*
 * Supplies rows for a list of circle members, each showing avatar, name, "company-position", a
 * role label, a sex tag and a letter header when the row begins a new initial group. The
 * constructor, getView and getPositionForSection each rebuild sourceDateList as fresh copies of
 * the caller's list, tagged with a sort letter from the username, and then sort it with
 * CircleMemberComparator. Rows are drawn from that sorted copy, while getCount and getItem read
 * the caller's list as given. Tapping a row opens a permission dialog whose options call the
 * owning activity's setCircleManageMember with the member's uid, an action string and a flag.
 */
package com.valvadex.wedoli.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.circle.CircleManagerMemberSettingActivity;
import com.valvadex.wedoli.object.ObjCircleManagerMember;
import com.valvadex.wedoli.util.CharacterParser;
import com.valvadex.wedoli.util.CircleMemberComparator;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class CircleManagerMemberAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * The constructor replaces this empty initializer with the caller's own list reference, so
	 * later changes the caller makes show up on the next getView, which rebuilds the sorted copy
	 * from it.
	 */
	private ArrayList<ObjCircleManagerMember> circleManagerMemberList = new ArrayList<ObjCircleManagerMember>();
	DisplayImageOptions options = MyApplication.getDisplayOption();// 网络图片显示的options

	private LayoutInflater inflater; // LayoutInflater实例
	/**
	 * Owning screen; every dialog action in setDialog reports back through its
	 * setCircleManageMember.
	 */
	CircleManagerMemberSettingActivity circleManagerMemberSettingActivity = null;
	String circle_cid;
	private Context mContext;
	/**
	 * Option views of the dialog. They are reassigned on every setDialog call, so they always
	 * point at the most recently built dialog.
	 */
	RelativeLayout up_to_admin, fall_to_member, kick_circle, add_to_black, not_add_to_black;
	TextView cancel;
	private Dialog dialog;
	private CharacterParser characterParser;
	private CircleMemberComparator circleMemberComparator;
	/**
	 * Sorted copies of the members, each carrying a sort letter. The constructor, getView and
	 * getPositionForSection all overwrite this field, and getSectionForPosition and setDialog read
	 * whatever was built last.
	 */
	private ArrayList<ObjCircleManagerMember> sourceDateList;

	public CircleManagerMemberAdapter(CircleManagerMemberSettingActivity circleManagerMemberSettingActivity, Context context, String circle_cid, ArrayList<ObjCircleManagerMember> circleManagerMemberList) {
		this.circleManagerMemberSettingActivity = circleManagerMemberSettingActivity;
		mContext = context;
		this.circleManagerMemberList = circleManagerMemberList;
		this.circle_cid = circle_cid;
		this.inflater = LayoutInflater.from(context);// 获取LayoutInflater实例
		characterParser = CharacterParser.getInstance();
		circleMemberComparator = new CircleMemberComparator();
		// filledData builds new member objects, so the sort below reorders only the copy and never
		// the caller's list.
		sourceDateList = filledData(circleManagerMemberList);
		// 根据a-z进行排序源数据
		Collections.sort(sourceDateList, circleMemberComparator);

	}

	@Override
	public int getCount() {
		// The copy holds one entry per caller item, so this count also bounds positions into
		// sourceDateList.
		return circleManagerMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes the caller's list in its original order, not the sorted order that getView
		// displays.
		return circleManagerMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Every call rebuilds and re-sorts the whole copy, which costs a pass over all members
		// plus a sort per row but keeps the rows in step with the caller's current list.
		sourceDateList = filledData(circleManagerMemberList);
		// 根据a-z进行排序源数据
		Collections.sort(sourceDateList, circleMemberComparator);
		// The position indexes the sorted copy, so rows appear in letter order.
		final ObjCircleManagerMember circleManagerMember = sourceDateList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_circle_manager_member, parent, false);
			viewHolder.person_logo = (RoundedImageView) convertView.findViewById(R.id.person_logo);
			viewHolder.person_name = (TextView) convertView.findViewById(R.id.person_name);
			viewHolder.person_comapny_position = (TextView) convertView.findViewById(R.id.person_comapny_position);
			viewHolder.person_status = (TextView) convertView.findViewById(R.id.person_status);
			viewHolder.person_mail = (TextView) convertView.findViewById(R.id.person_mail);
			viewHolder.person_femail = (TextView) convertView.findViewById(R.id.person_femail);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The section is the character code of the row's sort letter, for example 'B' gives 66.
		// The header shows only on the first sorted row with that letter: with sorted letters A,
		// B, B, position 1 shows "B" and position 2 hides it.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(circleManagerMember.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		// Loads the avatar URL asynchronously into the image view, using the app-wide display
		// options.
		ImageLoader.getInstance().displayImage(circleManagerMember.getAvatar(), viewHolder.person_logo, options);
		viewHolder.person_name.setText(circleManagerMember.getUsername());
		// String.valueOf turns a null company into the text "null". The joined text reads
		// "company-position".
		viewHolder.person_comapny_position.setText(new StringBuilder(String.valueOf(circleManagerMember.getCompscho())).append("-").append(circleManagerMember.getPosspec()).toString());
		// 复用的item先恢复显示状态
		viewHolder.person_status.setVisibility(View.VISIBLE);
		// Status "0" hides the label, "1" shows 管理员 and "2" shows 圈主. Any other value leaves the
		// label visible with whatever text the recycled view already held.
		if (circleManagerMember.getStatus().equals("0")) {
			viewHolder.person_status.setText("成员");
			viewHolder.person_status.setVisibility(View.GONE);
		} else if (circleManagerMember.getStatus().equals("1")) {
			viewHolder.person_status.setText("管理员");
		} else if (circleManagerMember.getStatus().equals("2")) {
			viewHolder.person_status.setText("圈主");
		}
		// Both tags are reset to visible because each branch below hides only one. "2" leaves just
		// the female tag with its layout text, "1" shows the male tag as 男, "0" shows it as 企, and
		// any other value shows both.
		viewHolder.person_mail.setVisibility(View.VISIBLE);
		viewHolder.person_femail.setVisibility(View.VISIBLE);
		if (circleManagerMember.getSex().equals("2")) {
			viewHolder.person_mail.setVisibility(View.GONE);
		} else if (circleManagerMember.getSex().equals("1")) {
			viewHolder.person_femail.setVisibility(View.GONE);
			viewHolder.person_mail.setText("男");
		} else if (circleManagerMember.getSex().equals("0")) {
			viewHolder.person_femail.setVisibility(View.GONE);
			viewHolder.person_mail.setText("企");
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

	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		RoundedImageView person_logo;
		TextView person_name;
		TextView person_mail;
		TextView person_femail;
		TextView person_comapny_position;
		TextView person_status;
		TextView tvLetter;// A-Z
	}

	/**
	 * 操作权限菜单
	 */
	private void setDialog(final int position) {
		// Reads the same sorted copy that getView used, so the position matches the tapped row as
		// long as the list has not changed since then.
		final ObjCircleManagerMember circleManagerBlack = sourceDateList.get(position);
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(R.layout.popwindow_circle_manager_member);
		up_to_admin = (RelativeLayout) dialog.findViewById(R.id.up_to_admin);
		fall_to_member = (RelativeLayout) dialog.findViewById(R.id.fall_to_member);
		kick_circle = (RelativeLayout) dialog.findViewById(R.id.kick_circle);
		add_to_black = (RelativeLayout) dialog.findViewById(R.id.add_to_black);
		not_add_to_black = (RelativeLayout) dialog.findViewById(R.id.not_add_to_black);
		cancel = (TextView) dialog.findViewById(R.id.cancel);
		// Back and outside touches do not close the dialog; only cancel or an action dismisses it.
		dialog.setCancelable(false);
		// For the circle owner (status "2") the dialog is built and wired but never shown.
		if (!circleManagerBlack.status.equals("2")) {
			dialog.show();
		}
		// An admin is offered only demotion and a member only promotion. Any other status keeps
		// both options.
		if (circleManagerBlack.status.equals("1")) {
			up_to_admin.setVisibility(View.GONE);
		} else if (circleManagerBlack.status.equals("0")) {
			fall_to_member.setVisibility(View.GONE);
		}
		up_to_admin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Promotes the member with action "admin" and flag 0.
				circleManagerMemberSettingActivity.setCircleManageMember(circleManagerBlack.uid, "admin", 0);
			}
		});
		fall_to_member.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Demotes the member to action "common" with flag 0.
				circleManagerMemberSettingActivity.setCircleManageMember(circleManagerBlack.uid, "common", 0);
			}
		});
		// Kicking sends nothing yet. It swaps the menu to two follow-up choices, and the request
		// goes out from one of those.
		kick_circle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				up_to_admin.setVisibility(View.GONE);
				fall_to_member.setVisibility(View.GONE);
				add_to_black.setVisibility(View.VISIBLE);
				not_add_to_black.setVisibility(View.VISIBLE);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		add_to_black.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends action "quit" with flag 1 from the add_to_black choice. The
				// not_add_to_black choice sends flag 0.
				circleManagerMemberSettingActivity.setCircleManageMember(circleManagerBlack.uid, "quit", 1);
				dialog.dismiss();
			}
		});
		not_add_to_black.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				circleManagerMemberSettingActivity.setCircleManageMember(circleManagerBlack.uid, "quit", 0);
				dialog.dismiss();
			}
		});
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Rebuilds the sorted copy, then scans it for the first row whose uppercased sort letter
		// has the code sectionIndex. For example, 35 matches the first "#" row. It returns -1 when
		// no row matches.
		sourceDateList = filledData(circleManagerMemberList);
		// 根据a-z进行排序源数据
		Collections.sort(sourceDateList, circleMemberComparator);
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sourceDateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			// The char is widened to int, so the comparison is by character code.
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The null check is on the caller's list, but the read is from sourceDateList, which must
		// already have been built for this position. The result is the letter's character code.
		if (circleManagerMemberList != null) {
			return sourceDateList.get(position).getSortLetters().charAt(0);
		} else {
			return 0;
		}
	}

	/**
	 * Copies each listed field into a new member object and sets its sort letter. The letter is
	 * the uppercased first character of the name's converted spelling when it is A–Z, and "#"
	 * otherwise. For example, a spelling starting with "z" gives "Z", and one starting with "3"
	 * gives "#".
	 */
	private ArrayList<ObjCircleManagerMember> filledData(ArrayList<ObjCircleManagerMember> memberArrayList) {
		ArrayList<ObjCircleManagerMember> mSortList = new ArrayList<ObjCircleManagerMember>();
		for (int i = 0; i < memberArrayList.size(); i++) {
			ObjCircleManagerMember memberItem = new ObjCircleManagerMember();
			memberItem.setAvatar(memberArrayList.get(i).avatar);
			memberItem.setUid(memberArrayList.get(i).uid);
			memberItem.setSex(memberArrayList.get(i).sex);
			memberItem.setCompscho(memberArrayList.get(i).compscho);
			memberItem.setUsername(memberArrayList.get(i).username);
			memberItem.setCreated(memberArrayList.get(i).created);
			memberItem.setRedhot(memberArrayList.get(i).redhot);
			memberItem.setMid(memberArrayList.get(i).mid);
			memberItem.setPosspec(memberArrayList.get(i).posspec);
			memberItem.setCid(memberArrayList.get(i).cid);
			memberItem.setStatus(memberArrayList.get(i).status);

			// 汉字转换成拼音
			String sortString = characterParser.getSelling(memberArrayList.get(i).username).substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				memberItem.setSortLetters(sortString.toUpperCase());
			} else {
				memberItem.setSortLetters("#");
			}
			mSortList.add(memberItem);
		}
		return mSortList;

	}
}
