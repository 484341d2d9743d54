/*
 * Colours each option of a test question. Before an answer is chosen, every option is black_four;
 * afterwards the right option is base and a chosen wrong option is answer_false.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.object.ObjWorkTestOption;

import java.util.ArrayList;

/**
 * 一道工作测评题的选项。答过之后正确答案用主色，选错的那一项用红色。
 */
public class WorkTestOptionListAdapter extends BaseCommonAdapter<ObjWorkTestOption> {

	private ObjWorkTestOption rightAnswer;
	private ObjWorkTestOption selectAnswer;

	public WorkTestOptionListAdapter(Context context, ArrayList<ObjWorkTestOption> optionsList,
			ObjWorkTestOption rightAnswer, ObjWorkTestOption selectAnswer) {
		super(context, optionsList, R.layout.item_option_detail);
		this.rightAnswer = rightAnswer;
		this.selectAnswer = selectAnswer;
	}

	@Override
	public void convert(ViewHolder viewHolder, ObjWorkTestOption option, int position) {
		// setTextView returns the holder, so the same call chain fetches the TextView that gets
		// coloured.
		TextView content = viewHolder.setTextView(R.id.eval_option_content, option.answer).getView(R.id.eval_option_content);
		int color = R.color.black_four;
		// Right is checked before selected, so picking the right answer leaves it base.
		// selectAnswer itself must be non-null; only its oid may be empty.
		if (selectAnswer.oid != null && !selectAnswer.oid.equals("")) {
			if (option.oid.equals(rightAnswer.oid)) {
				color = R.color.base;
			} else if (option.oid.equals(selectAnswer.oid)) {
				color = R.color.answer_false;
			}
		}
		content.setTextColor(mContext.getResources().getColor(color));
	}
}
