/*
 * Fills a grid with one cell per DictEventStyle and shows only the style's name in a single
 * TextView. Cells are recycled through a ViewHolder kept in the view tag, so the lookup runs only
 * when a cell is first inflated.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.object.DictEventStyle;

import java.util.ArrayList;
import java.util.List;

public class EventStyleGridAdapter extends BaseAdapter {

    private List<DictEventStyle> eventStyleList = new ArrayList<DictEventStyle>();
    private Context mContext;
    private LayoutInflater inflater;

    public EventStyleGridAdapter(Context context, List<DictEventStyle> roles) {
        this.mContext = context;
        // The list is held by reference, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        this.eventStyleList = roles;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return eventStyleList.size();
    }

    @Override
    public Object getItem(int position) {
        return eventStyleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The cell position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The style is read before the recycle check, so a reused cell is bound to the requested
        // position and not to the one it was first built for.
        DictEventStyle eventStyle = eventStyleList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_event_theme_grid, parent, false);
            viewHolder.tv_event_theme = (TextView) convertView.findViewById(R.id.tv_event_theme);

            // Later calls that receive this view recover the holder from the tag instead of
            // searching the layout again.
            convertView.setTag(viewHolder);
        }else {
            //从转换视图中获取Holder信息
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //为各个空间设置数据
        viewHolder.tv_event_theme.setText(eventStyle.getName());

        return convertView;
    }

    /**
     * ViewHolder用于存储View中的元素
     */
    class ViewHolder {
        TextView tv_event_theme;
    }
}
