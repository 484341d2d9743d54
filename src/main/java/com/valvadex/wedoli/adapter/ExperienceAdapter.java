/*
 * Shows a person's work-experience entries, one row per ObjPersonalwork. Taps on a row's two
 * action labels go back to the caller through OnClickListener, carrying the row's position. Rows
 * are recycled through a tagged ViewHolder, and each bind rewrites the date range, company, post,
 * content and appraisal label. The flags string chosen at construction decides whether the
 * recommend-appraisal label is hidden, and only "other" hides it. The callbacks report positions,
 * so the caller looks up the entry in the same list it passed in.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjPersonalwork;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ExperienceAdapter extends BaseAdapter {
    /**
     * This is the caller's list, held by reference.
     */
    private List<ObjPersonalwork> personalworksList;// 经历列表
    private LayoutInflater inflater;
    /**
     * Called directly from the label click handlers, so it must be non-null before any label is
     * tapped.
     */
    private OnClickListener onClickListener;
    DisplayImageOptions options = MyApplication.getDisplayOption();
    /**
     * getView calls equals on this value, so it must not be null.
     */
    private String flags;// 判断是否是自己看自己
    /**
     * Implemented by the host screen. Each method receives the adapter position of the row whose
     * label was tapped.
     */
    public interface OnClickListener{
        public void onComment(int position);// 评论回调
        public void onRecommendComment(int position);// 推荐评论回调
    }
    public ExperienceAdapter(Context context,List<ObjPersonalwork> personalworksList,OnClickListener onClickListener,String flags) {
        this.personalworksList = personalworksList;
        this.onClickListener = onClickListener;
        this.inflater = LayoutInflater.from(context);
        this.flags = flags;
    }
    @Override
    public int getCount() {
        return personalworksList.size();
    }
    @Override
    public Object getItem(int position) {
        return personalworksList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder(); 
            convertView = inflater.inflate(R.layout.item_list_exp, parent, false);
            viewHolder.workAppraisaLayout = (LinearLayout) convertView.findViewById(R.id.workAppraisaLayout);
            viewHolder.workDate = (TextView) convertView.findViewById(R.id.workDate);
            viewHolder.workcompany = (TextView) convertView.findViewById(R.id.workcompany);
            viewHolder.workPost = (TextView) convertView.findViewById(R.id.workPost);
            viewHolder.workContent = (TextView) convertView.findViewById(R.id.workContent);
            viewHolder.workAppraisal = (TextView) convertView.findViewById(R.id.workAppraisal);
            viewHolder.recommendAppraisal = (TextView) convertView.findViewById(R.id.recommendAppraisal);
            convertView.setTag(viewHolder);
        } 
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        if(personalworksList != null) {
            // An end year of "0" marks a job that is still current. For example, start 2015/3
            // gives "2015/3--至今". With end 2018/6 the text becomes "2015/3--2018/6".
            if(personalworksList.get(position).getEndyear().equals("0")){
                viewHolder.workDate.setText(personalworksList.get(position).getStartyear()+"/"+personalworksList.get(position).getStartmonth()+"--"+"至今");
            }else{
                viewHolder.workDate.setText(personalworksList.get(position).getStartyear()+"/"+personalworksList.get(position).getStartmonth()+"--"+personalworksList.get(position).getEndyear()+"/"+personalworksList.get(position).getEndmonth());
            }
            viewHolder.workcompany.setText(personalworksList.get(position).getCompany());
            viewHolder.workPost.setText(personalworksList.get(position).getPosition());
            // A null or empty content hides the view, so a recycled row does not show the
            // previous item's text.
            if(personalworksList.get(position).getContent()!= null){
                if(personalworksList.get(position).getContent().equals("")){
                    viewHolder.workContent.setVisibility(View.GONE);
                }else{
                    viewHolder.workContent.setVisibility(View.VISIBLE);
                    viewHolder.workContent.setText(personalworksList.get(position).getContent());
                }
            }else{
                viewHolder.workContent.setVisibility(View.GONE);
            }
            if(flags.equals("other")){
                // INVISIBLE rather than GONE keeps the label's space, so the row lays out the same
                // as when the label is shown.
                viewHolder.recommendAppraisal.setVisibility(View.INVISIBLE);
                viewHolder.recommendAppraisal.setClickable(false);
            }
            // An iscomment of 0 shows the comment count, e.g. 3 gives "查看评价 3". A value of 1 shows
            // "我已评价".
            if(personalworksList.get(position).getIscomment() == 0){
                viewHolder.workAppraisal.setText("查看评价 "+personalworksList.get(position).getComnum());
            }else if(personalworksList.get(position).getIscomment() == 1){
                viewHolder.workAppraisal.setText("我已评价");
            }
        }
        
        // Listeners are set again on every bind, so a recycled row reports its current position
        // and not the one it was built for.
        viewHolder.workAppraisal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickListener.onComment(position);// 评论回调
            }
        });
        viewHolder.recommendAppraisal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickListener.onRecommendComment(position);// 推荐评论回调
            }
        });
        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter, which tells attached views to redraw from the list.
        super.notifyDataSetChanged();
    }
    /**
     * ViewHolder用于存储View中的元素
     */
    static class ViewHolder {
        LinearLayout workAppraisaLayout;
        TextView workDate;
        TextView workcompany;
        TextView workPost;
        TextView workContent;
        TextView workAppraisal;
        TextView recommendAppraisal;
    }
}
