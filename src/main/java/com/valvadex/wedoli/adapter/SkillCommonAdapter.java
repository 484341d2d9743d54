/*
 * Fills comment rows through the ViewHolder helpers with the avatar image, user name, reply count
 * and content text. It also shows or hides an accepted mark for each row.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.View;

import app.zalmenex.com.R;

import com.valvadex.wedoli.object.Common;

import java.util.List;

/**
 * 技能详情下的评论列表：头像、昵称、回复数、内容。
 */
public class SkillCommonAdapter extends BaseCommonAdapter<Common> {

	public SkillCommonAdapter(Context context, List<Common> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder viewHolder, Common item, int position) {
		viewHolder.setRoundImageView(R.id.avatorImageView, item.avatar);
		viewHolder.setTextView(R.id.userNameTextView, item.username);
		// comnum is turned into a String with String.valueOf because setTextView takes text.
		viewHolder.setTextView(R.id.numTextView, String.valueOf(item.comnum));
		viewHolder.setTextView(R.id.answerTextView, item.content);
		// The mark is shown only when accept is 1 and is set to GONE otherwise, so a recycled row
		// never keeps the mark from an earlier comment.
		viewHolder.getView(R.id.isAcceptImageView).setVisibility(item.accept == 1 ? View.VISIBLE : View.GONE);
	}
}
