/*
 * Supplies a fixed list of ready-made page views to a ViewPager, using each view itself as the
 * page key, and can make page i open link i through a view intent. instantiateItem attaches a page
 * and wires its click, destroyItem detaches it, and openLink starts the viewer from whatever
 * Context was given.
 */
package com.valvadex.wedoli.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 适配器，页面是现成的 View。给出链接时，点击第 i 页用浏览器打开第 i 个链接（链接为空则不处理）。
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<View> views;
	private List<String> links;

	public ViewPagerAdapter(Context context, List<View> views) {
		this(context, views, null);
	}

	public ViewPagerAdapter(Context context, List<View> views, List<String> links) {
		this.context = context;
		this.views = views;
		this.links = links;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = views.get(position);
		// A View can have only one parent, so it is detached first; otherwise addView below would
		// throw when the same view is instantiated again.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Links may be shorter than views: with three views and two links, page 2 gets no
		// listener.
		if (links != null && position < links.size()) {
			final String link = links.get(position);
			if (!TextUtils.isEmpty(link)) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLink(link);
					}
				});
			}
		}
		container.addView(view);
		return view;
	}

	private void openLink(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// The flag is needed because the Context may not be an Activity; if no app handles the
		// URI, the exception is only logged.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
