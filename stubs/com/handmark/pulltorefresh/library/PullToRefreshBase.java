// Stand-in for the pull-to-refresh library fork (com.handmark.pulltorefresh.library.PullToRefreshBase):
// a vertical LinearLayout around a refreshable view with a refresh indicator above it and a load-more
// indicator below it. A pull (a touch drag past the edge, or pullDownToRefresh()/pullUpToRefresh() from
// code) shows the matching indicator and calls the listener; onRefreshComplete() hides it again.
// isHeaderShown()/isFooterShown() (this fork's additions) tell which direction the refresh came from.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls may start a refresh. */
	public enum Mode {
		/**
		 * The real Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int NONE = 0, FROM_START = 1, FROM_END = 2;

	private final T refreshableView;
	private final TextView headerIndicator;
	private final TextView footerIndicator;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private int refreshing = NONE;
	private final int touchSlop;
	private float downY;
	private boolean dragging;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Plain fixed-text views; the real library uses animated loading layouts whose label
		// changes between pull, release and refreshing states.
		headerIndicator = indicator(context, "正在刷新...");
		footerIndicator = indicator(context, "正在加载...");
		refreshableView = createRefreshableView(context, attrs);
		addHeaderIndicator(headerIndicator);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView indicator(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setVisibility(GONE);
		return view;
	}

	/** Makes the wrapped view; called once from the constructor, with the XML attributes if any. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the refresh indicator in place; by default the first child of this layout. */
	protected void addHeaderIndicator(View indicator) {
		addView(indicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return refreshing != NONE;
	}

	/** True while a refresh started by pulling down (from the start) runs. */
	public final boolean isHeaderShown() {
		return refreshing == FROM_START;
	}

	/** True while a refresh started by pulling up (from the end) runs. */
	public final boolean isFooterShown() {
		return refreshing == FROM_END;
	}

	/** Starts a refresh as a pull down would; nothing happens when the mode forbids it or one runs. */
	public void pullDownToRefresh() {
		if (mode.allowsStart() && refreshing == NONE) {
			startRefresh(FROM_START);
		}
	}

	/** Starts a load-more as a pull up would; nothing happens when the mode forbids it or one runs. */
	public void pullUpToRefresh() {
		if (mode.allowsEnd() && refreshing == NONE) {
			startRefresh(FROM_END);
		}
	}

	private void startRefresh(int direction) {
		refreshing = direction;
		(direction == FROM_START ? headerIndicator : footerIndicator).setVisibility(VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (direction == FROM_START) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * Hides both indicators at once; the real library scrolls the header or footer back with an
	 * animation.
	 */
	public final void onRefreshComplete() {
		refreshing = NONE;
		headerIndicator.setVisibility(GONE);
		footerIndicator.setVisibility(GONE);
	}

	// Touch: a vertical drag that starts with the wrapped view at its top (bottom) and goes down (up)
	// further than a few slops is taken over; lifting the finger then starts the refresh.

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isEnabled() || mode == Mode.DISABLED || refreshing != NONE) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (dy > touchSlop && mode.allowsStart() && !refreshableView.canScrollVertically(-1)
					|| -dy > touchSlop && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			float dy = event.getY() - downY;
			// Three slops of travel trigger the refresh here; the real library needs the pull to
			// pass the indicator's size.
			if (action == MotionEvent.ACTION_UP && Math.abs(dy) > 3 * touchSlop) {
				if (dy > 0) {
					pullDownToRefresh();
				} else {
					pullUpToRefresh();
				}
			}
		}
		return true;
	}
}
