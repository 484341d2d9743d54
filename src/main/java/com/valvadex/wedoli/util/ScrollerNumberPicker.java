/*
 * Vertical single-column picker that draws a list of strings with the selected row centred between
 * two divider lines, and changes the selection when the user drags or taps. All state lives in
 * selected and offset: scrollBy moves offset by the finger's travel and shifts selected whenever
 * offset passes half a row, and releasing the touch snaps offset back to 0. The listener hears
 * selecting each time the centred row changes, and endSelect once per finished gesture even when
 * nothing changed. setData and setDefault clamp selected so it stays a valid index, or 0 for an
 * empty list.
 */
package com.valvadex.wedoli.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import app.zalmenex.com.R;

/**
 * 竖直滚动的选择器：上下拖动或点按某一行来选中，选中行显示在中间。
 */
public class ScrollerNumberPicker extends View {

	/**
	 * Sets the wrapped height in onMeasure; the selected row is centred with about two rows above
	 * and two below.
	 */
	private static final int VISIBLE_ITEMS = 5;

	public interface OnSelectListener {
		/** 滚动停止后选中的行 */
		void endSelect(int id, String text);

		/** 滚动过程中经过的行 */
		void selecting(int id, String text);
	}

	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	/** 内容相对于选中行的位移（像素），拖动时变化，松手后归零 */
	private float offset;
	/**
	 * lastY is the previous event's y, used for step deltas; downY is where the touch began, used
	 * for the slop test.
	 */
	private float lastY, downY;
	/**
	 * Set once the finger travels past touchSlop; until then the gesture counts as a tap and does
	 * not scroll.
	 */
	private boolean moved;
	private final int itemHeight;
	private final int touchSlop;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context) {
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.views_picker_item_height);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextSize(getResources().getDimension(R.dimen.views_picker_text_size));
		paint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(getResources().getColor(R.color.views_divider));
	}

	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : data;
		// The old index is kept if the new list is long enough; otherwise it moves to the last
		// row, or to 0 when the list is empty.
		selected = clamp(selected);
		offset = 0;
		invalidate();
	}

	/** 选中第 index 行（超出范围时取最近的一行），不回调监听 */
	public void setDefault(int index) {
		selected = clamp(index);
		offset = 0;
		invalidate();
	}

	public String getSelectedText() {
		// An empty list gives empty text, because selected is then 0 with no row behind it.
		return data.isEmpty() ? "" : data.get(selected);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	private int clamp(int index) {
		if (data.isEmpty() || index < 0) {
			return 0;
		}
		// For example, index 7 with 5 rows gives 4.
		return Math.min(index, data.size() - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize respects an exact or at-most height from the parent; otherwise the view asks
		// for five rows plus padding.
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		for (int i = 0; i < data.size(); i++) {
			// Row i sits (i - selected) rows from the centre, shifted by the drag offset. For
			// example, with selected 3, row 5, offset -10 and 40px rows, the row centre is 70px
			// below the middle.
			float itemCenter = centerY + (i - selected) * itemHeight + offset;
			// Rows lying more than one row height outside the view are not drawn.
			if (itemCenter < -itemHeight || itemCenter > getHeight() + itemHeight) {
				continue;
			}
			paint.setColor(getResources().getColor(
					i == selected ? R.color.views_text_normal : R.color.views_picker_text));
			// Subtracting half of ascent plus descent centres the glyphs vertically on itemCenter.
			canvas.drawText(data.get(i), x, itemCenter - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data every event is still consumed, so views underneath do not react.
		if (data.isEmpty()) {
			return true;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastY = downY = y;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once moved is true it stays true for the whole gesture, even if the finger returns
			// close to downY.
			if (Math.abs(y - downY) > touchSlop) {
				moved = true;
			}
			if (moved) {
				// Moves by the step since the last event rather than since the down, so offset
				// accumulates the drag.
				scrollBy(y - lastY);
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap (an UP event with no drag) selects the row under the finger, counted as
			// round((y - height/2) / itemHeight) rows from the centre. For example, a tap 85px
			// below the centre with 40px rows gives +2. CANCEL never selects.
			if (!moved && event.getAction() == MotionEvent.ACTION_UP) {
				// 点按某一行：把它移到中间
				int tapped = clamp(selected + Math.round((y - getHeight() / 2f) / itemHeight));
				if (tapped != selected) {
					selected = tapped;
					if (onSelectListener != null) {
						onSelectListener.selecting(selected, getSelectedText());
					}
				}
			}
			// Any leftover drag offset is dropped, so the selected row snaps to the centre.
			offset = 0;
			invalidate();
			if (onSelectListener != null) {
				// endSelect fires on every UP or CANCEL, including a tap on the row that is
				// already selected.
				onSelectListener.endSelect(selected, getSelectedText());
			}
			break;
		}
		return true;
	}

	private void scrollBy(float dy) {
		int before = selected;
		offset += dy;
		// Each half row of downward travel moves the selection up one row and removes a full row
		// from offset. For example, with 40px rows an offset of 50 gives selected - 1 and offset
		// 10.
		while (offset > itemHeight / 2f && selected > 0) {
			selected--;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && selected < data.size() - 1) {
			selected++;
			offset += itemHeight;
		}
		// At either end of the list offset is capped at half a row, so the content cannot be
		// dragged further.
		offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
		// selecting fires only once per call, even if one step crossed several rows.
		if (selected != before && onSelectListener != null) {
			onSelectListener.selecting(selected, getSelectedText());
		}
		invalidate();
	}
}
