/*
 * Lists activity entries for either questions or skills, one row per Help, chosen by the isHelp
 * flag given at construction. Each row shows the user, avatar, title and an action label, picked
 * from one of two string tables by the entry's type. Types 2, 4 and 5 also reveal an answer block
 * with the answer count and text, and type 5 also forces the accepted marker on. Rows are recycled
 * through a ViewHolder stored in the view tag.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.Help;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HelpAdapter extends BaseAdapter {
    private List<Help> mHelps;
    private LayoutInflater inflater;
    private boolean mIsHelp;
    /**
     * Indexed by type minus one, so question types 1 to 5 map to entries 0 to 4. Type 0 shares
     * entry 0 with type 1.
     */
    private String[] typeString = new String[] {"发布了该问题", "回答了该问题", "关注了该问题","赞同了该答案","采纳了该答案"};
    /**
     * This table has three entries, so the same index rule covers types 0 to 3.
     */
    private String[] typeSkillStrings = new String[] {"发布了该技能", "评论了该技能", "关注了该技能"};
    DisplayImageOptions options = MyApplication.getDisplayOption();
    public HelpAdapter(Context context, List<Help> mHelps, boolean isHelp) {
        this.mHelps = mHelps;
        this.inflater = LayoutInflater.from(context);
        this.mIsHelp = isHelp;
    }
    @Override
    public int getCount() {
        return mHelps.size();
    }
    @Override
    public Object getItem(int position) {
        return mHelps.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_help, parent, false);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatorImageView);
            viewHolder.userNameTextView = (TextView)convertView.findViewById(R.id.userNameTextView);
            viewHolder.isAcceptImageView = (ImageView) convertView.findViewById(R.id.isAcceptImageView);
            viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.helpTitleTextView);
            viewHolder.typeTextView = (TextView)convertView.findViewById(R.id.typeTextView);
            viewHolder.numTextView = (TextView)convertView.findViewById(R.id.numTextView);
            viewHolder.answerTextView = (TextView)convertView.findViewById(R.id.answerTextView);
            viewHolder.answerLayout = (LinearLayout) convertView.findViewById(R.id.answerLayout);
            convertView.setTag(viewHolder);
        }
        Help help = mHelps.get(position);
        // The holder is read from the tag after the branch, so freshly inflated and recycled rows
        // are bound through one path.
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        
        viewHolder.userNameTextView.setText(help.username);
        ImageLoader.getInstance().displayImage(help.avatar, viewHolder.avatar, options);
        viewHolder.titleTextView.setText(help.title);
        if(mIsHelp){
            // For example, type 3 gives index 2, "关注了该问题", and type 0 gives index 0, the same as
            // type 1.
            viewHolder.typeTextView.setText(typeString[help.type == 0? 0:(help.type-1)]);
        }else{
            viewHolder.typeTextView.setText(typeSkillStrings[help.type == 0? 0:(help.type-1)]);
        }
        // isaccept sets the marker first, and the switch below can still turn it on for type 5.
        if(help.isaccept == 1)
            viewHolder.isAcceptImageView.setVisibility(View.VISIBLE);
        else
            viewHolder.isAcceptImageView.setVisibility(View.GONE);
        
        // The answer block is hidden before the switch, so a recycled row that showed it hides it
        // again unless this entry's type needs it.
        viewHolder.answerLayout.setVisibility(View.GONE);
        switch (help.type) {
            // There is no break here: type 5 falls through to the answer case, so an accepted
            // entry shows both the marker and the answer block.
            case 5://采纳信息
                viewHolder.isAcceptImageView.setVisibility(View.VISIBLE);
            case 2:
            case 4://2、4:回答该问题
                viewHolder.answerLayout.setVisibility(View.VISIBLE);
                viewHolder.numTextView.setText(String.valueOf(help.answernum));
                viewHolder.answerTextView.setText(help.answer);
                break;
            default:
                break;
        }
        return convertView;
    }
    static class ViewHolder {
        public ImageView avatar;
        public TextView userNameTextView;
        public ImageView isAcceptImageView;
        public TextView titleTextView;
        public TextView typeTextView;
        public TextView numTextView;
        public TextView answerTextView;
        public LinearLayout answerLayout;
    }
}
