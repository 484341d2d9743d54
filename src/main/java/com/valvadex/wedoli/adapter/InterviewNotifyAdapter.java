/*
 * Lists interview invitations in item_interview_notify rows. Each row shows the sender's avatar
 * and name, an invitation sentence built from the job position, a formatted time and a viewed or
 * not-viewed label. The time is shown only when the created field holds a number, and the label
 * depends on whether the view field equals "1". Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjInterviewNotify;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InterviewNotifyAdapter extends BaseAdapter {
	/**
	 * The empty list is replaced by the caller's list in the constructor. The caller's list is
	 * then read directly on each bind.
	 */
	private List<ObjInterviewNotify> interview_list = new ArrayList<ObjInterviewNotify>();
	private LayoutInflater inflater;
	private Context mContext;
	DisplayImageOptions options;
	
	public InterviewNotifyAdapter(Context mContext,List<ObjInterviewNotify> listInterviewNotify){
		this.mContext = mContext;
		this.interview_list = listInterviewNotify;
		inflater = LayoutInflater.from(mContext);
		options = MyApplication.getDisplayOption();
	}
	
	@Override
	public int getCount() {
		return interview_list.size();
	}

	@Override
	public Object getItem(int position) {
		return interview_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ObjInterviewNotify interviewNotify = interview_list.get(position);
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_interview_notify,parent,false);
			viewHolder.company_avater = (RoundedImageView)convertView.findViewById(R.id.company_avater);
			viewHolder.company_name = (TextView)convertView.findViewById(R.id.company_name);
			viewHolder.interview_content = (TextView)convertView.findViewById(R.id.interview_content);
			viewHolder.interview_created = (TextView)convertView.findViewById(R.id.interview_created);
			viewHolder.interview_state = (TextView)convertView.findViewById(R.id.interview_state);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
        ImageLoader.getInstance().displayImage(interviewNotify.avatar, viewHolder.company_avater, options);
        
        viewHolder.company_name.setText(interviewNotify.username);
        // The job position is set between two fixed text parts, each separated by a space.
        viewHolder.interview_content.setText("邀请您参加 "+interviewNotify.jobposition+" 岗位面试");
        // Both an empty string and the literal text "null" show a blank time. Any other value is
        // parsed as a long and formatted by VeDate.formatHelpReplyTime, so text that is not a
        // number makes Long.parseLong throw. The created field must not be null, because equals is
        // called on it.
        if(!interviewNotify.created.equals("") && !interviewNotify.created.equals("null")){
        	viewHolder.interview_created.setText(VeDate.formatHelpReplyTime(Long.parseLong(interviewNotify.created) ));
        }else{
        	// The time is cleared here so that a recycled row does not keep the time of its
        	// earlier item.
        	viewHolder.interview_created.setText("");
        }
        // Only the exact string "1" counts as viewed; any other value, including an empty one,
        // shows the not-viewed label.
        if(interviewNotify.view.equals("1")){
        	viewHolder.interview_state.setText("已查看");
        }else{
        	viewHolder.interview_state.setText("未查看");
        }
		
		return convertView;
	}
	static class ViewHolder{
		RoundedImageView company_avater;
		TextView company_name;
		TextView interview_content;
		TextView interview_created;
		TextView interview_state;
	}

}
