// Stand-in for the pull-to-refresh library fork's com.handmark.pulltorefresh.library.PullToRefreshGridView:
// a PullToRefreshBase around a GridView, which has no header, so item positions are the adapter's.
// From XML it takes over the GridView attributes listSelector, cacheColorHint, horizontalSpacing,
// verticalSpacing, stretchMode, columnWidth and numColumns.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	/** Sorted by attribute id, as obtainStyledAttributes needs. */
	private static final int[] GRID_ATTRS = { android.R.attr.listSelector, android.R.attr.cacheColorHint,
			android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing, android.R.attr.stretchMode,
			android.R.attr.columnWidth, android.R.attr.numColumns };

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Only the seven attributes in GRID_ATTRS reach the GridView here; the library passes
		// attrs to the GridView's own constructor, so every GridView attribute applies there.
		GridView gridView = new GridView(context);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, GRID_ATTRS);
			Drawable selector = a.getDrawable(0);
			if (selector != null) {
				gridView.setSelector(selector);
			}
			if (a.hasValue(1)) {
				gridView.setCacheColorHint(a.getColor(1, 0));
			}
			if (a.hasValue(2)) {
				gridView.setHorizontalSpacing(a.getDimensionPixelSize(2, 0));
			}
			if (a.hasValue(3)) {
				gridView.setVerticalSpacing(a.getDimensionPixelSize(3, 0));
			}
			if (a.hasValue(4)) {
				gridView.setStretchMode(a.getInt(4, GridView.STRETCH_COLUMN_WIDTH));
			}
			if (a.hasValue(5)) {
				gridView.setColumnWidth(a.getDimensionPixelSize(5, 0));
			}
			if (a.hasValue(6)) {
				gridView.setNumColumns(a.getInt(6, 1));
			}
			a.recycle();
		}
		return gridView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
