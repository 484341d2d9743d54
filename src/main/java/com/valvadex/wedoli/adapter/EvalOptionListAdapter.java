/*
 * Lists the answer options of one evaluation question, one text row per option. The row whose id
 * equals the question's selectedOptionId gets a different colour. Rows are recycled through a view
 * holder that remembers the text view's colours from the layout.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.object.ObjEvalOptionsDetail;
import com.valvadex.wedoli.object.ObjEvalQuestion;

import java.util.ArrayList;

public class EvalOptionListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater; // 视图容器
	private ArrayList<ObjEvalOptionsDetail>optionsList=new ArrayList<ObjEvalOptionsDetail>() ;
	/**
	 * Read on every bind, so changing selectedOptionId and then refreshing moves the highlight.
	 */
	private ObjEvalQuestion question= new ObjEvalQuestion();
	
	public EvalOptionListAdapter(Context mContext,ObjEvalQuestion question,ArrayList<ObjEvalOptionsDetail>optionsList) {
		this.mContext = mContext;
		this.question=question;
		this.optionsList = optionsList;
		this.inflater = LayoutInflater.from(mContext);

	}
	@Override
	public int getCount() {
		return optionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return optionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		ObjEvalOptionsDetail evalOptionDetail = optionsList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = this.inflater.inflate(
					R.layout.item_option_detail, 
					parent, false);
			viewHolder.eval_option_content=(TextView)convertView.findViewById(R.id.eval_option_content);
			// Captured once at inflation, before any recolouring, so it holds the layout's own
			// colours.
			viewHolder.defaultColors=viewHolder.eval_option_content.getTextColors();

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.eval_option_content.setText(evalOptionDetail.title);
		// Reset first, because a recycled row may still carry the highlight from another option.
		viewHolder.eval_option_content.setTextColor(viewHolder.defaultColors);
		// Nothing is highlighted while selectedOptionId is null or empty.
		if(question.selectedOptionId!=null&&!question.selectedOptionId.equals("")){
			if(question.selectedOptionId.equals(evalOptionDetail.id)){
				// Only the selected row gets a colour; other rows keep the layout's default colour.
				viewHolder.eval_option_content.setTextColor(mContext.getResources().getColor(R.color.base));
			}
		}     
		return convertView;     
	}

	static class ViewHolder {
		TextView eval_option_content;  
		ColorStateList defaultColors;

	}



}
