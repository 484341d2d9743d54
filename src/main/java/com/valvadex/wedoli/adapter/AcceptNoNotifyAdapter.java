/*
 * Shows one ListView row for each ObjAcceptNo record in the list the caller passes in. getView
 * builds a row the first time and reuses it later through a ViewHolder kept in the row's tag. It
 * then loads the avatar with Universal Image Loader, using the app-wide display options, and fills
 * the name, job-position and creation-time fields.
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
import com.valvadex.wedoli.object.ObjAcceptNo;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AcceptNoNotifyAdapter extends BaseAdapter {
    
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's own list reference, so later
     * edits to that list appear once the caller calls notifyDataSetChanged.
     */
    private List<ObjAcceptNo> acceptno_list = new ArrayList<ObjAcceptNo>();
    DisplayImageOptions options;
    
    
    public AcceptNoNotifyAdapter(Context context, List<ObjAcceptNo> acceptno_list) {
        this.options = MyApplication.getDisplayOption();
        this.mContext = context;
        this.acceptno_list = acceptno_list;
        this.inflater = LayoutInflater.from(mContext);
    }
    
    static class ViewHolder {
        RoundedImageView acceptno_avater;
        TextView acceptno_username;
        TextView acceptno_jobposition;
        TextView acceptno_time;
        
    }

    @Override
    public int getCount() {
        return acceptno_list.size();
    }

    @Override
    public Object getItem(int position) {
        return acceptno_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not stay tied to a record when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        ObjAcceptNo objAcceptNo = acceptno_list.get(position);
        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // its child views are looked up once and cached in the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_accept_no_notify, parent, false);
            viewHolder.acceptno_avater = (RoundedImageView) convertView .findViewById(R.id.acceptno_avater);
            viewHolder.acceptno_username = (TextView) convertView .findViewById(R.id.acceptno_username);
            viewHolder.acceptno_jobposition = (TextView) convertView .findViewById(R.id.acceptno_jobposition);
            viewHolder.acceptno_time = (TextView) convertView .findViewById(R.id.acceptno_time);
            convertView.setTag(viewHolder) ;
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        ImageLoader.getInstance().displayImage(objAcceptNo.avatar, viewHolder.acceptno_avater, options);
        viewHolder.acceptno_username.setText(objAcceptNo.username);
        viewHolder.acceptno_jobposition.setText("职位不合适："+objAcceptNo.jobposition);
        // created holds a long number as text; an empty string or the literal text "null" gives a
        // blank time, and any other non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        if(!objAcceptNo.created.equals("") && !objAcceptNo.created.equals("null")){
            viewHolder.acceptno_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(objAcceptNo.created)));
        }else{
            // The time is cleared explicitly because a recycled row would otherwise still show the
            // previous record's time.
            viewHolder.acceptno_time.setText("");
        }
        return convertView;
    }

}
