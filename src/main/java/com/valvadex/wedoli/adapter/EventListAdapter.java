/*
 * Binds a list of ObjEvent records to the rows of an AdapterView, one row per event in list order.
 * getView reuses a recycled row through the ViewHolder stored in its tag, so the five child views
 * are looked up only when a row is first inflated. Each bind fills in the logo through the shared
 * ImageLoader, the title, a "province-city" label, a start-end time range and a price badge. The
 * constructor keeps the caller's list by reference and does not copy it.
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
import com.valvadex.wedoli.object.ObjEvent;
import com.valvadex.wedoli.util.VeDate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends BaseAdapter {

    private List<ObjEvent> event_list = new ArrayList<ObjEvent>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The display options are fetched from the application once per adapter and reused for every
     * logo load.
     */
    private DisplayImageOptions options = MyApplication.getDisplayDefaultOption();

    public EventListAdapter(Context context, List<ObjEvent> eventList) {
        this.mContext = context;
        this.event_list = eventList;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return event_list.size();
    }

    @Override
    public Object getItem(int position) {
        return event_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The event is fetched before the recycle check, so new and recycled rows are bound from
        // the same data.
        ObjEvent mObjEvent = event_list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_event_list, parent, false);

            viewHolder.event_logo = (ImageView) convertView.findViewById(R.id.event_logo);
            viewHolder.event_title = (TextView) convertView.findViewById(R.id.event_title);
            viewHolder.event_city = (TextView) convertView.findViewById(R.id.event_city);
            viewHolder.event_time = (TextView) convertView.findViewById(R.id.event_time);
            viewHolder.event_price = (TextView) convertView.findViewById(R.id.event_price);

            // Storing the holder in the tag lets later calls that receive this view skip
            // findViewById.
            convertView.setTag(viewHolder);
        }else {
            //从转换视图中获取Holder信息
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //为各个空间设置数据
        ImageLoader.getInstance().displayImage(mObjEvent.logo, viewHolder.event_logo, options);
        viewHolder.event_title.setText(mObjEvent.title);
        viewHolder.event_city.setText(mObjEvent.prov + "-" + mObjEvent.city);
        // started and ended must be numeric strings, because Long.parseLong throws
        // NumberFormatException on anything else. Each value is formatted separately and the two
        // are joined with "-".
        viewHolder.event_time.setText(VeDate.formatEventTime(Long.parseLong(mObjEvent.started)) + "-" +
                VeDate.formatEventTime(Long.parseLong(mObjEvent.ended)));
        // Only the exact strings "0", "0.0" and "0.00" count as free. For example, "0" shows "免费"
        // on the base colour, while "12.5" shows "¥12.5" on the answer_false colour. Both branches
        // set the text and the background, so a recycled row never keeps the previous event's
        // badge.
        if (mObjEvent.price.equals("0") || mObjEvent.price.equals("0.0") || mObjEvent.price.equals("0.00")){
            viewHolder.event_price.setText("免费");
            viewHolder.event_price.setBackgroundColor(mContext.getResources().getColor(R.color.base));
        }else {
            viewHolder.event_price.setBackgroundColor(mContext.getResources().getColor(R.color.answer_false));
            viewHolder.event_price.setText("¥" + mObjEvent.price);
        }
        return convertView;
    }

    /**
     * ViewHolder用于存储View中的元素
     */
    static class ViewHolder {
        public ImageView event_logo;

        public TextView event_title;
        public TextView event_city;
        public TextView event_time;
        public TextView event_price;
    }
}
