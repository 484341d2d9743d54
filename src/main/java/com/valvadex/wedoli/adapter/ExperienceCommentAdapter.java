/*
 * Lists the comments on a work-experience entry, one row per ObjComment. Each row shows a name,
 * the relation in parentheses, a date, the text, a star rating and an avatar. Rows are recycled
 * through a tagged ViewHolder. Tapping the person area calls back with the row position, but only
 * for comments whose anony field is "1", which are also the only rows that show the real user
 * name.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjComment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExperienceCommentAdapter extends BaseAdapter {
    private List<ObjComment> commentList;
    private LayoutInflater inflater;
    private OnClickListener onClickListener;
    DisplayImageOptions options = MyApplication.getDisplayOption();
    public interface OnClickListener{
        /**
         * Receives the position of the tapped row, so the caller reads the comment from its own
         * list.
         */
        public void onReleationPeople(int position);// 查看人脉回调
    }
    public ExperienceCommentAdapter(Context context,List<ObjComment> commentList,OnClickListener onClickListener) {
        this.commentList = commentList;
        this.onClickListener = onClickListener;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return commentList.size();
    }
    @Override
    public Object getItem(int position) {
        return commentList.get(position);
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
            convertView = inflater.inflate(R.layout.item_list_exp_comment, parent, false);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.myReleation = (TextView) convertView.findViewById(R.id.myReleation);
            viewHolder.comment_date = (TextView) convertView.findViewById(R.id.comment_date);
            viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);
            viewHolder.people_img = (ImageView) convertView.findViewById(R.id.people_img);
            viewHolder.star = (RatingBar) convertView.findViewById(R.id.star);
            viewHolder.peopleLayout = (RelativeLayout) convertView.findViewById(R.id.peopleLayout);
            
            convertView.setTag(viewHolder);
        } 
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // An anony value of "1" shows the username, and any other value shows the placeholder
        // "匿名用户". getAnony must not return null, because equals is called on it.
        if(commentList.get(position).getAnony().equals("1")){
            viewHolder.nameTextView.setText(commentList.get(position).getUsername());
        }else{
            viewHolder.nameTextView.setText("匿名用户");
        }
        // The relation is wrapped in parentheses, e.g. "X" becomes "(X)".
        viewHolder.myReleation.setText("("+commentList.get(position).getReleation()+")");
        SimpleDateFormat sf;
        Date created;
        // A new formatter is built on each bind and uses the device's default time zone.
        sf = new SimpleDateFormat("yyyy-MM-dd");// 设置返回日期格式
        // created holds seconds, and appending "000" as text turns it into milliseconds:
        // "1500000000" becomes 1500000000000 before it reaches Date.
        created = new Date(Long.valueOf(commentList.get(position).getCreated()+"000"));
        viewHolder.comment_date.setText(sf.format(created));// 时间
        viewHolder.commentTextView.setText(commentList.get(position).getContent());
        // credit must be a numeric string. For example, "4.5" sets a rating of 4.5, while a
        // non-number makes Float.parseFloat throw NumberFormatException.
        viewHolder.star.setRating(Float.parseFloat(commentList.get(position).getCredit()));//评价
        ImageLoader.getInstance().displayImage(commentList.get(position).getAvatar(), viewHolder.people_img, options);
        // The anony check runs at tap time against the list, so tapping an anonymous row does
        // nothing.
        viewHolder.peopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(commentList.get(position).getAnony().equals("1")){
                    onClickListener.onReleationPeople(position);// 查看人脉回调
                }
            }
        });
        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter, which tells attached views to redraw.
        super.notifyDataSetChanged();
    }
    /**
     * ViewHolder用于存储View中的元素
     */
    static class ViewHolder {
        TextView nameTextView;
        TextView myReleation;
        TextView comment_date;
        TextView commentTextView;
        ImageView people_img;
        RatingBar star;
        RelativeLayout peopleLayout;
    }
}
