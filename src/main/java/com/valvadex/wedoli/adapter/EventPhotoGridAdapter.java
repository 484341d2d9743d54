/*
 * Fills a photo grid from a list of event photos, loading each cell's thumb URL through the shared
 * image loader with the content-picture placeholder. Cells reuse recycled views through a holder
 * kept in the view tag.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjEventPhoto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动相册网格：每格一张照片的缩略图。列表按引用保存。
 */
public class EventPhotoGridAdapter extends BaseAdapter {
	/**
	 * The initial empty list is always replaced in the constructor, so a null argument makes
	 * getCount fail.
	 */
	private List<ObjEventPhoto> photo_list = new ArrayList<ObjEventPhoto>();
	private LayoutInflater inflater;
	private DisplayImageOptions options = MyApplication
			.getDisplayDefaultOption();

	public EventPhotoGridAdapter(Context context, List<ObjEventPhoto> photo_list) {
		this.inflater = LayoutInflater.from(context);
		this.photo_list = photo_list;
	}

	@Override
	public int getCount() {
		return photo_list.size();
	}

	@Override
	public Object getItem(int position) {
		return photo_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new cell is inflated only when there is nothing to recycle; its image view is cached
		// in the tag, so later binds skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_event_photo_grid,
					parent, false);
			viewHolder.event_photo = (ImageView) convertView
					.findViewById(R.id.event_photo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Called on every bind, replacing whatever a recycled cell was showing.
		ImageLoader.getInstance().displayImage(photo_list.get(position).thumb,
				viewHolder.event_photo, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView event_photo;
	}
}
