/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves: only the members this app calls, written from its callers.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view. A pull down while the view is at its top calls onPullDownToRefresh, a
 * pull up while it is at its end calls onPullUpToRefresh, as the mode allows; the header shows the
 * refreshing state and the last-updated label until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {
	/** How far, in pixels, a finger must travel to count as a pull. */
	private static final int PULL_DISTANCE = 60;

	/**
	 * Only two of the library's modes. The library also has DISABLED, PULL_FROM_END and
	 * MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	protected final TextView mHeader;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private CharSequence mLastUpdatedLabel;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setPadding(0, 16, 0, 16);
		mHeader.setGravity(android.view.Gravity.CENTER);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mRefreshableView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onPullTouch(event);
				return false;
			}
		});
		updateHeader();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * Returns this view, so a label set here reaches only the one header; the library's proxy also
	 * updates the footer.
	 */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return this;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
		updateHeader();
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		updateHeader();
	}

	private void onPullTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float distance = event.getY() - mDownY;
			if (mRefreshing || mOnRefreshListener2 == null) {
				break;
			}
			if (distance > PULL_DISTANCE && isReadyForPullStart()) {
				startRefreshing();
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else if (distance < -PULL_DISTANCE && mMode == Mode.BOTH && isReadyForPullEnd()) {
				startRefreshing();
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
			break;
		}
	}

	private void startRefreshing() {
		mRefreshing = true;
		updateHeader();
	}

	private void updateHeader() {
		String state = mRefreshing ? "正在刷新..." : "下拉刷新";
		mHeader.setText(mLastUpdatedLabel == null ? state : state + "\n最后更新: " + mLastUpdatedLabel);
	}
}
