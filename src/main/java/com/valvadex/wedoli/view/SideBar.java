/*
 * Vertical index strip of the 27 entries A–Z and #, drawn in equal slices of the padded height.
 * Every touch event is consumed in dispatchTouchEvent. While the finger is down, the slice under
 * it becomes choose, is drawn in the selected colour, is reported to the listener and is shown in
 * the optional TextView. On release or cancel the highlight, background and TextView are cleared.
 */
package com.valvadex.wedoli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.zalmenex.com.R;

/**
 * 右侧字母索引条（A-Z 以及 #）。手指按住时回调所在的字母，并在给定的 TextView 中显示它。
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * Index into LETTERS of the highlighted entry, or -1 when none is highlighted.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextSize(getResources().getDimension(R.dimen.views_sidebar_text_size));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A float slice height lets the entries fill the strip without rounding gaps.
		float itemHeight = (float) height / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(
					i == choose ? R.color.views_text_selected : R.color.views_sidebar_text));
			// The baseline is placed so the text is vertically centred in its slice.
			float y = getPaddingTop() + itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The index is the touch's share of the padded height times 27. For example, at 540px tall
		// with no padding, a touch at y 100 gives 100/540*27 = 5, which is F. The int cast
		// truncates toward zero, so a touch just above the top still gives 0.
		int index = height <= 0 ? -1
				: (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 0 is a fully transparent colour, so this removes the touch background.
			setBackgroundColor(0);
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			setBackgroundColor(getResources().getColor(R.color.views_sidebar_touch_bg));
			// Indices outside 0..26, from touches well past either end, are ignored; the listener
			// fires only when the entry changes, not on every move.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textDialog != null) {
					textDialog.setText(LETTERS[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
}
