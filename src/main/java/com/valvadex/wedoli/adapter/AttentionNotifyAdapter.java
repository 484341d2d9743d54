/*
 * Lists friend-request notifications in rows that swipe sideways to reveal an action button. Each
 * row is a HorizontalScrollView whose content part is widened to the screen width passed in, which
 * leaves the action layout just off the right edge. When the finger lifts, a touch listener snaps
 * the row fully open or fully closed. Taps on the content area and on the action button are
 * passed, with the row position, to the OnClickListener the caller supplies.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjAttentionNotify;
import com.valvadex.wedoli.util.VeDate;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AttentionNotifyAdapter extends BaseAdapter {
    
    private Context mContext;
    private LayoutInflater inflater;
    private List<ObjAttentionNotify> attention_notify_list = new ArrayList<ObjAttentionNotify>();
    DisplayImageOptions options;
    private OnClickListener onClickListener;
    /**
     * Used as the width of the content area, so the content fills the visible row and the action
     * layout starts off screen.
     */
    private int mScreentWidth;
    
    
    public AttentionNotifyAdapter(Context context, List<ObjAttentionNotify> attention_notify_list, int screenWidth, OnClickListener onClickListener) {
        this.options = MyApplication.getDisplayOption();
        this.mContext = context;
        this.attention_notify_list = attention_notify_list;
        this.onClickListener = onClickListener;
        this.mScreentWidth = screenWidth;
        this.inflater = LayoutInflater.from(mContext);
    }
    
    static class ViewHolder {
        RoundedImageView attention_avater;
        TextView attention_tv;
        TextView attention_content;
        TextView attention_time;
        public HorizontalScrollView itemHorizontalScrollView;
        public View normalItemContentLayout;
        public View actionLayout;
        public Button setAttenttion;
        /**
         * Keeps the button text exactly as inflated from the layout, so it can be restored when a
         * recycled row that showed the friend label is bound to a non-friend.
         */
        public CharSequence setAttenttionLabel;
        public TextView dateTextView;
    }

    @Override
    public int getCount() {
        return attention_notify_list.size();
    }

    @Override
    public Object getItem(int position) {
        return attention_notify_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        ObjAttentionNotify objAttentionNotify = attention_notify_list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_attention_notify, parent, false);
            viewHolder.attention_avater = (RoundedImageView) convertView .findViewById(R.id.attention_avater);
            viewHolder.attention_tv = (TextView) convertView.findViewById(R.id.attention_tv);
            viewHolder.attention_content = (TextView) convertView .findViewById(R.id.attention_content);
            viewHolder.attention_time = (TextView) convertView .findViewById(R.id.attention_time);
            viewHolder.itemHorizontalScrollView = (HorizontalScrollView)convertView.findViewById(R.id.itemHorizontalScrollView);
            viewHolder.actionLayout = convertView.findViewById(R.id.ll_action);
            viewHolder.setAttenttion = (Button)convertView.findViewById(R.id.delButton);
            // Read right after inflation, before any setText call can change the button text.
            viewHolder.setAttenttionLabel = viewHolder.setAttenttion.getText();
            viewHolder.setAttenttion.setTag(position);
            viewHolder.normalItemContentLayout = convertView.findViewById(R.id.ll_content);
            ViewGroup.LayoutParams lp = viewHolder.normalItemContentLayout.getLayoutParams();
            // Widening the content to the screen width is what pushes the action layout out of
            // view until the row is scrolled.
            lp.width = mScreentWidth;
            convertView.setTag(viewHolder) ;
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        ImageLoader.getInstance().displayImage(objAttentionNotify.avatar, viewHolder.attention_avater, options);
        if(objAttentionNotify.type.equals("friendrequest")){
            viewHolder.attention_content.setText(objAttentionNotify.username+" 请求加你好友");
        }
        if(!objAttentionNotify.created.equals("") && !objAttentionNotify.created.equals("null")){
            viewHolder.attention_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(objAttentionNotify.created)));
        }else{
            viewHolder.attention_time.setText("");
        }
        // The listener reads the holder from the touched view's tag instead of the captured one,
        // so it always acts on the row that was touched.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is consumed by returning true; every other action returns false
                // so the scroll view still handles the drag itself.
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    int scrollX = viewHolder.itemHorizontalScrollView.getScrollX();
                    // For example, with a 200px action layout, lifting at scrollX 80 (less than
                    // 100) snaps the row closed to 0, and lifting at 120 snaps it open to 200.
                    int actionLayoutWidth = viewHolder.actionLayout.getWidth();
                    System.out.println("actionLayoutWidth="+actionLayoutWidth);
                    // snap open or closed depending on how far the row was dragged
                    if (scrollX < actionLayoutWidth / 2) {
                        viewHolder.itemHorizontalScrollView.smoothScrollTo(0, 0);
                    } else {
                        viewHolder.itemHorizontalScrollView.smoothScrollTo(actionLayoutWidth, 0);
                    }
                    return true;
                }
                return false;
            }

        });
        
        
        // Closes any row that is still scrolled open from its earlier use, so a recycled row does
        // not appear swiped open for a new item.
        if(viewHolder.itemHorizontalScrollView.getScrollX()!=0){
            viewHolder.itemHorizontalScrollView.scrollTo(0, 0);
        }
        // When isfriend equals 1 the button shows a fixed friend label and cannot be clicked;
        // otherwise the inflated label is restored, the button is made clickable again, and clicks
        // go to onDelItem.
        if(objAttentionNotify.isfriend == 1){
            viewHolder.setAttenttion.setText("互为好友");
            viewHolder.setAttenttion.setClickable(false);
        }else{
            viewHolder.setAttenttion.setText(viewHolder.setAttenttionLabel);
            viewHolder.setAttenttion.setClickable(true);
            viewHolder.setAttenttion.setOnClickListener(new View.OnClickListener() {   
                @Override
                public void onClick(View arg0) {
                    onClickListener.onDelItem(position);
                }
            });
        }
        
        // A new listener is set on each bind so that it captures the current position.
        viewHolder.normalItemContentLayout.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View arg0) {
                onClickListener.onNormalItem(position);
            }
        });
        
        return convertView;
    }
    /**
     * Both callbacks receive only the row position; the caller maps it to a record in its own
     * list.
     */
    public interface OnClickListener{
        public void onNormalItem(int position);
        public void onDelItem(int position);
    }

}
