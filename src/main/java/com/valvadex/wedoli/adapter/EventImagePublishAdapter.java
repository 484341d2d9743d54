/*
 * Feeds a grid of picked images followed by an add tile, with at most nine cells. Each cell is
 * inflated anew on every bind. The add tile shows a fixed picture and hides its delete icon; every
 * other cell shows its image through ImageDisplayer.
 */
package com.valvadex.wedoli.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.event.EventPhotoUploadActivity;
import com.valvadex.wedoli.util.ImageDisplayer;
import com.valvadex.wedoli.util.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class EventImagePublishAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();

	public EventImagePublishAdapter(Context context,List<ImageItem> dataLis) {
		mContext = context;
		mDataList=dataLis;
	}

	@Override
	public int getCount() {
		// A null list gives only the add tile, and nine images fill every cell with no add tile.
		// Otherwise, with 3 images for example, there are 4 cells and the add tile is last.
		int count = 0;
		if (mDataList == null) {
			count = 1;
		} else if (mDataList.size() == 9) {
			count = 9;
		} else {
			count = mDataList.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (mDataList != null && mDataList.size() == 9) {
			return mDataList.get(position);
		} else if (mDataList != null && position - 1 < 0) {
			return null;
		} else if (mDataList != null && position <= mDataList.size()) {
			return mDataList.get(position - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_publish, null);
		ImageView imageIv = (ImageView) view
				.findViewById(R.id.item_grid_image);
		ImageView icon_delete=(ImageView) view
				.findViewById(R.id.icon_delete);
		if (isShowAddItem(position)) {
			imageIv.setImageResource(R.drawable.btn_add_pic);
			icon_delete.setVisibility(View.GONE);
		} else {
			ImageItem item = mDataList.get(position);
			ImageDisplayer.getInstance(mContext).displayBmp(imageIv, item.thumbnailPath, item.sourcePath);
		}
		icon_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the image at this cell's position, then refreshes through the adapter
				// that EventPhotoUploadActivity holds statically.
				mDataList.remove(position);
				EventPhotoUploadActivity.imagePublishAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	private boolean isShowAddItem(int position) {
		int size =  (mDataList == null ? 0 : mDataList.size()) ;
		// The add tile sits right after the last image, which is position 0 for a null list. With
		// nine images no position reaches it, since the count is also nine.
		return position == size;
	}
}
