/*
 * Lists pending applications to join a circle, each with the applicant's avatar, name,
 * company-position line, optional reason and time. Tapping a row opens a modal dialog with agree,
 * refuse and cancel buttons. Agree and refuse call setCircleManageApply on the owning activity.
 * The call passes the application's aid, GlobalVariables.UID, the applicant's uid, this adapter's
 * circle id and the text "agree" or "refuse", and then the dialog closes.
 */
package com.valvadex.wedoli.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.circle.CircleManageApplyActivity;
import com.valvadex.wedoli.object.ObjCircleApplyMember;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CircleApplyMemberAdapter extends BaseAdapter {
    
    /**
     * These three dialog buttons, like the dialog field, are reassigned by every setDialog call,
     * so they always refer to the dialog opened most recently.
     */
    RelativeLayout apply_agree;
   
    RelativeLayout apply_refuse;
    
    RelativeLayout cancel;
    
    private Context mContext;
    private LayoutInflater inflater;
    private List<ObjCircleApplyMember> circleApplyMemberList = new ArrayList<ObjCircleApplyMember>();
    DisplayImageOptions options;
    private Dialog dialog;
    CircleManageApplyActivity circleManageApplyActivity;
    String circle_cid;
    
    
    /**
     * The activity receives the agree or refuse decisions, while the context is used both to
     * inflate rows and to build the dialog.
     */
    public CircleApplyMemberAdapter(CircleManageApplyActivity activity, Context context,String circle_cid, List<ObjCircleApplyMember> circleApplyMemberList) {
        this.options = MyApplication.getDisplayOption();
        this.circleManageApplyActivity = activity;
        this.mContext = context;
        this.circleApplyMemberList = circleApplyMemberList;
        this.circle_cid = circle_cid;
        this.inflater = LayoutInflater.from(mContext);
    }
    
    static class ViewHolder {
        RoundedImageView apply_person_logo;
        TextView apply_person_name;
        TextView apply_person_comapny_position;
        TextView apply_time;
        TextView apply_reason;
    }

    @Override
    public int getCount() {
        return circleApplyMemberList.size();
    }

    @Override
    public Object getItem(int position) {
        return circleApplyMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final ObjCircleApplyMember circleApplyMember = circleApplyMemberList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_circle_member_apply, parent, false);
            viewHolder.apply_person_logo = (RoundedImageView) convertView .findViewById(R.id.apply_person_logo);
            viewHolder.apply_person_name = (TextView) convertView .findViewById(R.id.apply_person_name);
            viewHolder.apply_person_comapny_position = (TextView) convertView .findViewById(R.id.apply_person_comapny_position);
            viewHolder.apply_time = (TextView) convertView .findViewById(R.id.apply_time);
            viewHolder.apply_reason = (TextView) convertView .findViewById(R.id.apply_reason);
            convertView.setTag(viewHolder) ;
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        ImageLoader.getInstance().displayImage(circleApplyMember.avatar, viewHolder.apply_person_logo, options);
        viewHolder.apply_person_name.setText(circleApplyMember.username);
        // Company or school and position are joined with a hyphen, for example "compscho-posspec".
        viewHolder.apply_person_comapny_position.setText(circleApplyMember.compscho+"-"+circleApplyMember.posspec);
        // An empty reason hides the line with GONE so it takes no space; reason must not be null,
        // because equals is called on it.
        if(circleApplyMember.reason.equals("")){
            viewHolder.apply_reason.setVisibility(View.GONE);
        }else{
            viewHolder.apply_reason.setVisibility(View.VISIBLE);
            viewHolder.apply_reason.setText("申请理由: "+circleApplyMember.reason);
        }
        // The same rule as the other adapters applies: an empty or "null" created value shows no
        // time, and any other value must parse as a long.
        if(!circleApplyMember.created.equals("") && !circleApplyMember.created.equals("null")){
            viewHolder.apply_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(circleApplyMember.created)));
        }else{
            viewHolder.apply_time.setText("");
        }
        
        // The click listener is replaced on every bind, so a recycled row opens the dialog for the
        // item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View v) {
                setDialog(position);
            }
        });
        return convertView;
    }
    
    /**
     * Builds and shows a new dialog for the item at the given position each time a row is tapped.
     */
    private void setDialog(int position){
        final ObjCircleApplyMember circleApplyMember = circleApplyMemberList.get(position);
        dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(R.layout.popwindow_circle_apply);
        apply_agree = (RelativeLayout)dialog.findViewById(R.id.apply_agree);
        apply_refuse = (RelativeLayout)dialog.findViewById(R.id.apply_refuse);
        cancel = (RelativeLayout)dialog.findViewById(R.id.cancel);
        // Back presses and outside taps cannot close the dialog, so only one of its three buttons
        // can close it.
        dialog.setCancelable(false);
        dialog.show();
        apply_agree.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View arg0) {
                // Uses the applicant record captured when the dialog was opened, not a fresh
                // lookup by position.
                circleManageApplyActivity.setCircleManageApply(circleApplyMember.aid, GlobalVariables.UID, circleApplyMember.uid, circle_cid, "agree");
                dialog.dismiss();
            }
        });
        apply_refuse.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View arg0) {
                circleManageApplyActivity.setCircleManageApply(circleApplyMember.aid, GlobalVariables.UID, circleApplyMember.uid, circle_cid, "refuse");
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View arg0) {
                // Cancel only closes the dialog and does not contact the activity.
                dialog.dismiss();
            }
        });
    }

}
