/*
 * Displays one image from the url argument and, on tap, shows or hides two bars held as static
 * views on EventImagePagerActivity. newInstance stores the url in the arguments bundle and
 * onCreate reads it back. onActivityCreated then hands it to the shared ImageLoader with the app's
 * default display options once the view exists.
 */
package com.valvadex.wedoli.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 大图浏览中的一页：显示一张照片，点击切换 EventImagePagerActivity 顶部栏和底部操作栏的显示。
 */
public class EventImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;

	/**
	 * Use this instead of the constructor so the url sits in the arguments, which the framework
	 * restores when it re-creates the fragment.
	 */
	public static EventImageDetailFragment newInstance(String imageUrl) {
		final EventImageDetailFragment f = new EventImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString("url")
				: null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_event_image_detail,
				container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBars();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView,
				MyApplication.getDisplayDefaultOption());
	}

	// 显示或隐藏顶部栏和底部操作栏
	private void toggleBars() {
		// Either bar is null until the activity sets it; in that case the tap does nothing.
		if (EventImagePagerActivity.layout_top_event_photo == null
				|| EventImagePagerActivity.layout_event_photo_control == null) {
			return;
		}
		// Both bars follow the top bar's current state, so they always end up with the same
		// visibility. For example, a visible top bar hides both.
		int visibility = EventImagePagerActivity.layout_top_event_photo
				.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		EventImagePagerActivity.layout_top_event_photo.setVisibility(visibility);
		EventImagePagerActivity.layout_event_photo_control
				.setVisibility(visibility);
	}
}
