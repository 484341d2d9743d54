/*
 * Lays out adapter rows left to right in content coordinates, where currentX is the scroll
 * position. fill keeps children only for the positions that overlap the visible width, and tracks
 * the first one through firstPosition and firstLeft. Drags and flings only change currentX or the
 * Scroller and request a layout; onLayout then reads the scroller, clamps to maxX, calls fill and
 * places the children. maxX becomes known once fill reaches the last row, and a data change
 * recycles all children and rebuilds from position 0 at the same scroll.
 */
package com.valvadex.wedoli.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向列表：适配器的行从左到右排列，左右拖动或快速滑动来滚动，点按一行回调 OnItemClickListener。
 * 只创建可见的行，移出屏幕的行放回回收队列再交给适配器复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** 第一个子View对应的适配器位置 */
	private int firstPosition;
	/** 第一个子View左边在内容坐标中的位置 */
	private int firstLeft;
	/** 当前滚动位置（内容坐标） */
	private int currentX;
	/** 最大滚动位置，到达最后一行之前未知 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * Set by the observer; onLayout recycles every child and resets the positions before the next
	 * fill.
	 */
	private boolean dataChanged;
	/**
	 * Views that left the screen, handed back to the adapter as convertView through poll.
	 */
	private final LinkedList<View> recycled = new LinkedList<View>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	/**
	 * onChanged keeps currentX so that the refreshed list stays where it was, while onInvalidated
	 * also scrolls back to the start.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			currentX = 0;
			requestLayout();
			invalidate();
		}
	};

	/**
	 * Posted after each layout while a fling runs; every layout reads the scroller's next
	 * position, so this repeats until the scroller finishes.
	 */
	private final Runnable continueScroll = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling so the list stays under the finger.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					// Keeps a parent such as a vertical list from taking over the horizontal drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous point minus the current one, so moving the finger left
				// makes it positive and scrolls toward later rows; onLayout clamps the result.
				currentX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// While the end is unknown, a large finite bound is passed; onLayout clamps to
				// maxX once fill finds the last row.
				int max = maxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : maxX;
				scroller.fling(currentX, 0, (int) -velocityX, 0, 0, max, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children are in adapter order starting at firstPosition, so child i is
						// position firstPosition + i.
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Stops the old adapter's changes from relaying out this view.
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts at scroll 0 with no recycled views, since old views may not fit the
		// new adapter.
		currentX = 0;
		recycled.clear();
		reset();
		requestLayout();
	}

	private void reset() {
		// Removes the children without recycling them; onLayout queues them into recycled before
		// it calls this.
		removeAllViewsInLayout();
		firstPosition = 0;
		firstLeft = 0;
		maxX = Integer.MAX_VALUE;
		dataChanged = false;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			// 高度为 wrap_content 时取第一行的高度
			View child = adapter.getView(0, recycled.poll(), this);
			measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Returned to the queue so the first layout can reuse the view instead of inflating it
			// again.
			recycled.offer(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private void measureItem(View child, int heightSpec) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			// Without params, the row gets its natural width and the full height.
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		// A fixed width is used exactly; otherwise the row is measured unconstrained and takes its
		// natural width.
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// In layout the height spec is EXACTLY the inner height: a fixed lp.height replaces it,
		// WRAP_CONTENT turns it into AT_MOST, and MATCH_PARENT keeps it.
		if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED) {
			int size = MeasureSpec.getSize(heightSpec);
			if (lp.height >= 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (lp.height == LayoutParams.WRAP_CONTENT) {
				heightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
			}
		} else if (lp.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		}
		child.measure(widthSpec, heightSpec);
	}

	private View obtainChild(int position, int index) {
		View child = adapter.getView(position, recycled.poll(), this);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		measureItem(child, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// index 0 puts the view before the others (a row entering on the left), and -1 appends it
		// on the right.
		addViewInLayout(child, index, child.getLayoutParams(), true);
		return child;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			for (int i = 0; i < getChildCount(); i++) {
				recycled.offer(getChildAt(i));
			}
			reset();
		}
		if (scroller.computeScrollOffset()) {
			currentX = scroller.getCurrX();
		}
		// Clamping happens before fill so that fill never builds rows beyond the known end.
		currentX = Math.max(0, Math.min(currentX, maxX));
		fill();
		// fill may have just found the last row and lowered maxX from its unknown value, so
		// currentX can exceed it even after the clamp above; the second fill rebuilds at the
		// clamped position.
		if (currentX > maxX) {
			// 最后一行已经出现，不能再往右滚
			currentX = maxX;
			scroller.forceFinished(true);
			fill();
		}

		// Children are placed from firstLeft shifted by the scroll; for example, firstLeft 300
		// with currentX 350 puts the first child at x = -50, partly off the left edge.
		int x = firstLeft - currentX + getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
		}
		if (!scroller.isFinished()) {
			post(continueScroll);
		}
	}

	/** 按 currentX 去掉移出可见区域的行，补上进入可见区域的行 */
	private void fill() {
		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int count = adapter.getCount();
		// 去掉左边移出的（至少留一行，保持 firstPosition 与 firstLeft 对应）
		while (getChildCount() > 1 && firstLeft + getChildAt(0).getMeasuredWidth() <= currentX) {
			View child = getChildAt(0);
			// For example, a first child of width 100 at firstLeft 0 with currentX 120 ends at 100
			// <= 120, so it is removed, firstLeft becomes 100 and firstPosition becomes 1.
			firstLeft += child.getMeasuredWidth();
			firstPosition++;
			removeViewInLayout(child);
			recycled.offer(child);
		}
		// 去掉右边移出的
		int lastLeft = firstLeft;
		for (int i = 0; i < getChildCount() - 1; i++) {
			lastLeft += getChildAt(i).getMeasuredWidth();
		}
		while (getChildCount() > 1 && lastLeft >= currentX + visibleWidth) {
			View child = getChildAt(getChildCount() - 1);
			removeViewInLayout(child);
			recycled.offer(child);
			// After removal, lastLeft steps back by the width of the new last child.
			lastLeft -= getChildAt(getChildCount() - 1).getMeasuredWidth();
		}
		// 补左边
		while (firstLeft > currentX && firstPosition > 0) {
			firstPosition--;
			View child = obtainChild(firstPosition, 0);
			// The new left row's width is known only after it is measured, so firstLeft moves
			// after obtainChild.
			firstLeft -= child.getMeasuredWidth();
		}
		// 补右边
		int right = firstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		// next is the adapter position just after the last child.
		int next = firstPosition + getChildCount();
		while (right < currentX + visibleWidth && next < count) {
			right += obtainChild(next, -1).getMeasuredWidth();
			next++;
		}
		if (next >= count) {
			// All rows up to the end are present, so the end is known; for example, right 1000
			// with a visible width of 400 gives maxX 600, and content narrower than the view gives
			// 0.
			maxX = Math.max(0, right - visibleWidth);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, and the detector still sees every event, so a drag that
		// starts on a row scrolls the list.
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}
}
