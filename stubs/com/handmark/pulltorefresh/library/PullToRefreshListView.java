// Stand-in for the pull-to-refresh library fork's com.handmark.pulltorefresh.library.PullToRefreshListView:
// a PullToRefreshBase around a ListView. The ListView carries exactly one header row of its own (the
// refresh indicator, added before any header the app adds), so adapter item i is at list position i + 1.
// From XML it takes over the ListView attributes listSelector, cacheColorHint, divider and dividerHeight.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/** Sorted by attribute id, as obtainStyledAttributes needs. */
	private static final int[] LIST_ATTRS = { android.R.attr.listSelector, android.R.attr.cacheColorHint,
			android.R.attr.divider, android.R.attr.dividerHeight };

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Only the four attributes in LIST_ATTRS reach the ListView here; the library passes attrs
		// to the ListView's own constructor, so every ListView attribute applies there.
		ListView listView = new ListView(context);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, LIST_ATTRS);
			Drawable selector = a.getDrawable(0);
			if (selector != null) {
				listView.setSelector(selector);
			}
			if (a.hasValue(1)) {
				listView.setCacheColorHint(a.getColor(1, 0));
			}
			Drawable divider = a.getDrawable(2);
			if (divider != null || hasAttribute(attrs, android.R.attr.divider)) {
				// A divider given as @null removes the default one.
				listView.setDivider(divider);
			}
			if (a.hasValue(3)) {
				listView.setDividerHeight(a.getDimensionPixelSize(3, 0));
			}
			a.recycle();
		}
		return listView;
	}

	private static boolean hasAttribute(AttributeSet attrs, int attr) {
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeNameResource(i) == attr) {
				return true;
			}
		}
		return false;
	}

	/** The refresh indicator is the list's own header row; it has no height while hidden. */
	@Override
	protected void addHeaderIndicator(View indicator) {
		FrameLayout row = new FrameLayout(getContext());
		row.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		getRefreshableView().addHeaderView(row, null, false);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}
}
