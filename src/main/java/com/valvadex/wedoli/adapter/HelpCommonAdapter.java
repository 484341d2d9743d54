/*
 * Lists the entries under one help item, one row per Common. Each row shows the author's name and
 * avatar, a count, the content and an accepted marker. Rows are recycled through a ViewHolder
 * stored in the view tag. Every bind rewrites all five views, so no value is carried over from a
 * previous row.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HelpCommonAdapter extends BaseAdapter {
    private List<Common> mCommons;
    private LayoutInflater inflater;
    DisplayImageOptions options = MyApplication.getDisplayOption();
    public HelpCommonAdapter(Context context, List<Common> mCommons) {
        this.mCommons = mCommons;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mCommons.size();
    }
    @Override
    public Object getItem(int position) {
        return mCommons.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The child views are looked up only when a row is inflated, and later calls reuse them
        // through the tag.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_help_common, parent, false);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatorImageView);
            viewHolder.userNameTextView = (TextView)convertView.findViewById(R.id.userNameTextView);
            viewHolder.numTextView = (TextView)convertView.findViewById(R.id.numTextView);
            viewHolder.answerTextView = (TextView)convertView.findViewById(R.id.answerTextView);
            viewHolder.isAcceptImageView = (ImageView) convertView.findViewById(R.id.isAcceptImageView);
            convertView.setTag(viewHolder);
        }
        Common common = mCommons.get(position);
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        // Only an accept value of 1 shows the marker. Any other value hides it, which also clears
        // the marker on a recycled row.
        if(common.accept == 1)
            viewHolder.isAcceptImageView.setVisibility(View.VISIBLE);
        else
            viewHolder.isAcceptImageView.setVisibility(View.GONE);
        viewHolder.userNameTextView.setText(common.username);
        ImageLoader.getInstance().displayImage(common.avatar, viewHolder.avatar, options);
        // comnum is converted to text first, because passing an int to setText would make Android
        // treat it as a string resource id.
        viewHolder.numTextView.setText(String.valueOf(common.comnum));
        viewHolder.answerTextView.setText(common.content);
        
        return convertView;
    }
    static class ViewHolder {
        public ImageView avatar;
        public TextView userNameTextView;
        public TextView numTextView;
        public TextView answerTextView;
        public ImageView isAcceptImageView;
    }
}
