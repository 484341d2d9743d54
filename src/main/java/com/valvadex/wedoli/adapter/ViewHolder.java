/*
 * Row holder for generic list adapters. It inflates a row, tags the row view with itself, and
 * caches child views by id in a SparseArray the first time each is asked for. get() returns the
 * existing holder when the recycled view carries one, so each child is searched for with
 * findViewById once per row. The setters return this so calls can be chained.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvadex.wedoli.MyApplication;

/**
 * BaseCommonAdapter 的一行：缓存按 id 找到的子View，并提供填充文字和圆形头像的方法。
 */
public class ViewHolder {

	/**
	 * Keyed by view id; it belongs to one row and lives as long as that row's holder.
	 */
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// Setting the tag here is what lets get() find this holder when the view comes back as
		// convertView.
		convertView.setTag(this);
	}

	/** 复用 convertView 上的 ViewHolder，没有时按布局新建一行 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// The instanceof check also rejects a null tag or a tag of another type, so such a view is
		// replaced by a freshly inflated row instead of being cast.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			return (ViewHolder) convertView.getTag();
		}
		return new ViewHolder(context, parent, layoutId);
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		// The first request for an id searches the row; later requests reuse the stored view.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The cast is unchecked: asking for the wrong view type fails with a ClassCastException
		// where the caller assigns the result, not here.
		return (V) view;
	}

	public ViewHolder setTextView(int viewId, String text) {
		TextView textView = getView(viewId);
		textView.setText(text);
		return this;
	}

	/** 用 ImageLoader 把网络图片显示到（圆角）ImageView 中 */
	public ViewHolder setRoundImageView(int viewId, String url) {
		ImageView imageView = getView(viewId);
		// The display options are fetched from MyApplication on every call rather than cached in
		// the holder.
		ImageLoader.getInstance().displayImage(url, imageView, MyApplication.getDisplayOption());
		return this;
	}
}
