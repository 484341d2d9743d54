/*
 * Supplies grid cells for the images picked for a topic post, up to 9. When fewer than 9 are
 * picked, an add-picture cell follows the images. getView inflates a new cell on every call and
 * shows either the add button or the image thumbnail through ImageDisplayer. A cell's delete icon
 * removes the image from the list shared with the caller and refreshes the grid through
 * TopicReleaseActivity's static imagePublishAdapter.
 */
package com.valvadex.wedoli.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.circle.TopicReleaseActivity;
import com.valvadex.wedoli.util.ImageDisplayer;
import com.valvadex.wedoli.util.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class CircleImagePublishAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<ImageItem> mDataList = new ArrayList<ImageItem>();
    
    public CircleImagePublishAdapter(Context mContext, List<ImageItem> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }
    
    /**
     * A null list gives 1 cell (only the add cell), exactly 9 images give 9 cells with no add
     * cell, and otherwise there is one extra cell; for example, 3 images give 4 cells, where
     * positions 0–2 are images and position 3 is the add cell.
     */
    @Override
    public int getCount() {
        if(mDataList == null){
            return 1;
        }else if(mDataList.size() == 9){
            return 9;
        }else {
            return mDataList.size()+1;
        }
    }
    
    @Override
    public Object getItem(int position) {
        if (mDataList != null && mDataList.size() == 9) {
            return mDataList.get(position);
        } else if (mDataList != null && (position - 1) >= 0 && position <= mDataList.size()) {
            return mDataList.get(position - 1);
        } else
            return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @SuppressLint("ViewHolder") 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The view is inflated fresh every time and convertView is ignored, which is why the
        // ViewHolder lint warning is suppressed.
        View view = View.inflate(mContext, R.layout.item_publish, null);
        ImageView imageIv = (ImageView) view.findViewById(R.id.item_grid_image);
        final ImageView icon_delete =  (ImageView) view.findViewById(R.id.icon_delete);
        if (isShowAddItem(position)) {
            imageIv.setImageResource(R.drawable.btn_add_pic);
            icon_delete.setVisibility(View.GONE);
        } else {
            ImageItem item = mDataList.get(position);
            ImageDisplayer.getInstance(mContext).displayBmp(imageIv, item.thumbnailPath, item.sourcePath);
        }
        // Removing the image by position changes the list the caller also holds;
        // notifyDataSetChanged then rebuilds the grid with the shorter list.
        icon_delete.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View v) {
                mDataList.remove(position);
                TopicReleaseActivity.imagePublishAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }
    
    /**
     * 是否显示添加按钮
     */
    private boolean isShowAddItem(int position) {
        // A null list counts as size 0, so position 0 becomes the add cell; with 9 images getCount
        // ends at position 8, so no position equals the size and the add cell never appears.
        int size = mDataList == null ? 0 : mDataList.size();
        return position == size;
    }
    
}
