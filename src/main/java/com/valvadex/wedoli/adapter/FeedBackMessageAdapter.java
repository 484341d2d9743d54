/*
 * Renders a feedback conversation as chat bubbles, one row per ObjUserFeedBack. A uid of "0" picks
 * the left-side layout and any other uid picks the right-side one. Because of this, each call
 * inflates a fresh view instead of reusing convertView. The send time above a message is hidden
 * when the message follows the previous one within one minute.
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
import com.valvadex.wedoli.object.ObjUserFeedBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedBackMessageAdapter extends BaseAdapter {

    private List<ObjUserFeedBack> Lists = new ArrayList<ObjUserFeedBack>();
    private LayoutInflater layoutInflater;
    DisplayImageOptions options = MyApplication.getDisplayOption();

    public FeedBackMessageAdapter(Context context, List<ObjUserFeedBack> Lists) {
        this.layoutInflater = LayoutInflater.from(context);
        // The caller's list replaces the initial empty one and is held by reference.
        this.Lists = Lists;
    }

    @Override
    public int getCount() {
        return Lists.size();
    }

    @Override
    public Object getItem(int position) {
        return Lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_sendtime;
        TextView tv_chatcontent;
        ImageView iv_userhead;

        // When the list is empty, nothing is inflated and convertView is returned as received.
        if (Lists.size() > 0) {
            if (Lists.get(position).getUid().equals("0")) {
                // Inflating a new view on each call means a bubble never appears inside a recycled
                // view built from the other side's layout.
                convertView = layoutInflater.inflate(
                        R.layout.feedback_item_msg_text_left, null);
            } else {
                convertView = layoutInflater.inflate(
                        R.layout.feedback_item_msg_text_right, null);
            }
            tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            tv_chatcontent = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent);
            iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
            ImageLoader.getInstance().displayImage(
                    Lists.get(position).getAvatar(), iv_userhead, options);

            tv_chatcontent.setText(Lists.get(position).getDescp());

            SimpleDateFormat sf;
            Date created;
            sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 设置返回日期格式
            // getCreated is in seconds, and multiplying by 1000 gives the milliseconds that Date
            // expects.
            created = new Date(Long.valueOf(Lists.get(position).getCreated()) * 1000);
            // 判断上表消息的发送时间是否小于1分钟,只显示一个
            if (position >= 1) {
                Long Befcreated = Long.valueOf(Lists.get(position - 1).getCreated()) * 1000;
                Long Curcreated = Long.valueOf(Lists.get(position).getCreated()) * 1000;
                System.out.println(Befcreated);
                System.out.println(Curcreated);
                // The times are compared in milliseconds. For example, a previous message at 1000
                // s and a current one at 1050 s differ by 50000 ms, which is at most 60000, so the
                // time is hidden. Only the directly preceding message is compared.
                if (Curcreated - Befcreated <= 1 * 60 * 1000) {
                    tv_sendtime.setVisibility(View.GONE);
                }
            }
            // The text is set even when the view is hidden, so the view always holds this row's
            // own time.
            tv_sendtime.setText(sf.format(created));
        }
        return convertView;
    }
    /**
     * ViewHolder用于存储View中的元素
     */
    static class ViewHolder {
        TextView tv_sendtime;
        TextView tv_chatcontent;
        ImageView iv_userhead;
    }
}
