/*
 * Shows followed users sorted by the first pinyin letter of their names. A letter header appears
 * on the first row of each letter group, and the user can tick up to three of them to invite.
 * dealData copies each ObjFollow into a new object with a sort letter, and the copies are sorted
 * with PinyinComparator. Because the sorted copy is rebuilt from follwList, the choice flags are
 * read from follwList each time. A click updates the copy, the matching originals and the id list
 * held in InviteCommentActivity.followIDList.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.archives.InviteCommentActivity;
import com.valvadex.wedoli.object.ObjFollow;
import com.valvadex.wedoli.util.CharacterParser;
import com.valvadex.wedoli.util.PinyinComparator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteCommentAdapter extends BaseAdapter implements SectionIndexer{
		
		DisplayImageOptions options = MyApplication.getDisplayOption();
		/**
		 * Set to -1 when the adapter is built; it is only read and written through the getter and
		 * setter below.
		 */
		private int selectPosition = -1;
		private List<ObjFollow> follwList;
		private LayoutInflater inflater;
    	private CharacterParser characterParser;
    	private PinyinComparator pinyinComparator;
    	/**
    	 * Sorted copies of follwList with sort letters added. getView and getPositionForSection
    	 * replace this list each time they run.
    	 */
    	private ArrayList<ObjFollow> sourceDateList;

		public InviteCommentAdapter(Context context, List<ObjFollow> follwList) {
			
			this.context = context;
			this.follwList = follwList;
			characterParser = CharacterParser.getInstance();
			pinyinComparator = new PinyinComparator();
			// Sorting in the constructor means getSectionForPosition has a sorted list even before
			// the first getView.
			sourceDateList = dealData(follwList);
			inflater = LayoutInflater.from(context);
			Collections.sort(sourceDateList, pinyinComparator);
		}

		public int getSelectPosition() {
			return selectPosition;
		}

		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
		}

		@Override
		public int getCount() {
			// The count comes from follwList, which is the same size as the sorted copy because
			// dealData makes exactly one copy per entry.
			return follwList.size();
		}

		@Override
		public Object getItem(int position) {
			return follwList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// The sorted list is rebuilt from follwList on every bind, so the choice flags are
			// copied fresh from follwList each time. The click handler therefore sets the flag on
			// the matching entry of follwList as well.
			sourceDateList = dealData(follwList);
			Collections.sort(sourceDateList, pinyinComparator);
			final ObjFollow mContent = sourceDateList.get(position);
			
			
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_list_invite_follow,
						parent, false);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
				viewHolder.people_img = (ImageView) convertView.findViewById(R.id.people_img);
				viewHolder.file_check = (ImageView)convertView.findViewById(R.id.file_check);
				viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
	           
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameTextView.setText(sourceDateList.get(position).getUsername());
			ImageLoader.getInstance().displayImage(sourceDateList.get(position).getAvatar(), viewHolder.people_img, options);
			if(sourceDateList.get(position).isIschoose()){
				viewHolder.file_check.setBackgroundResource(R.drawable.file_checkon);
			}else{
				viewHolder.file_check.setBackgroundResource(R.drawable.file_checkoff);
			}
			// Section values are character codes. In a sorted list with letters A, A, B, position
			// 1 belongs to section 'A', whose first position is 0, so its header is hidden.
			// Position 2 is the first row for 'B', so its header is shown.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			// A final copy of the holder lets the click handler change this row's check image
			// directly.
			final ViewHolder holder=viewHolder;
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler reads sourceDateList when the click happens, not when the row
					// was bound. Both are sorted the same way, so the position points to the same
					// user.
					if(!sourceDateList.get(position).isIschoose()){
						// A new choice is accepted only while followIDList holds fewer than three
						// ids; otherwise a toast is shown and nothing changes.
						if(InviteCommentActivity.followIDList.size()<3){
							sourceDateList.get(position).setIschoose(true);
							setSourceChoose(sourceDateList.get(position), true);
							InviteCommentActivity.followIDList.add(sourceDateList.get(position).getUid());
							holder.file_check.setBackgroundResource(R.drawable.file_checkon);
						}else{
							Toast.makeText(context, "一次性只能邀请3位好友进行评价", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						// Unticking needs no limit check. The flag is cleared on the copy and on
						// the originals, and the user's uid is removed from the id list.
						sourceDateList.get(position).setIschoose(false);
						setSourceChoose(sourceDateList.get(position), false);
						holder.file_check.setBackgroundResource(R.drawable.file_checkoff);
						InviteCommentActivity.followIDList.remove(sourceDateList.get(position).getUid());
					}
				}
			});
			
			return convertView;
		}

		/**
		 * Matches by uid and sets the flag on every original entry with that uid, so duplicate
		 * entries change together.
		 */
		private void setSourceChoose(ObjFollow copy, boolean choose) {
			for (ObjFollow f : follwList) {
				if (f.getUid().equals(copy.getUid())) {
					f.setIschoose(choose);
				}
			}
		}
		/**
		 * This context is set in the constructor and used by the toast shown when the limit is
		 * reached.
		 */
		Context context;

		static class ViewHolder {
			TextView nameTextView;
			ImageView people_img;
			TextView tvLetter;
			ImageView file_check;
		}
		
		public interface OnClickListener {
			void onComment(int position);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		/**
		 * sectionIndex is compared with the character code of each row's upper-case sort letter,
		 * so section 66 ('B') returns the first row sorted under B. If no row matches, the method
		 * returns -1. The sorted list is rebuilt first, so the result follows the current
		 * follwList.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) {
			sourceDateList = dealData(follwList);
			Collections.sort(sourceDateList, pinyinComparator);
			for (int i = 0; i < getCount(); i++) {
				String sortStr = sourceDateList.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the character code of the row's sort letter, such as 65 for 'A' or 35 for
			// '#'. It returns 0 only when the list is null.
			return sourceDateList != null ? sourceDateList.get(position).getSortLetters().toUpperCase().charAt(0) : 0;
		}
		
		/**
		 * Builds new ObjFollow objects rather than changing the originals, copying the choice
		 * flag, uid, avatar and name from each one.
		 */
		public ArrayList<ObjFollow> dealData(List<ObjFollow> follwList){
			ArrayList<ObjFollow> mSortList = new ArrayList<ObjFollow>();
			for (int i = 0; i < follwList.size(); i++) {
				ObjFollow objFollow = new ObjFollow();
				objFollow.setIschoose(follwList.get(i).ischoose);
				objFollow.setUid(follwList.get(i).getUid());
				objFollow.setAvatar(follwList.get(i).getAvatar());
				objFollow.setUsername(follwList.get(i).getUsername());
				// 汉字转换成拼音
				String sortString = characterParser.getSelling(follwList.get(i).getUsername()).substring(0, 1).toUpperCase();
				
				// An initial from A to Z becomes the sort letter. Any other initial, such as a
				// digit or a symbol, is grouped under "#".
				if (sortString.matches("[A-Z]")) {
					objFollow.setSortLetters(sortString.toUpperCase());
				} else {
					objFollow.setSortLetters("#");
				}

				mSortList.add(objFollow);
			}
			return mSortList;

		}

	}
