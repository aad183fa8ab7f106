/*
 * Stand-in for the pull-to-refresh list library (com.stay.pull.lib), written for this app: a
 * vertical layout holding a header and the refreshable view. Pulling the view down past its top
 * by more than the header's height calls onRefresh once and shows "正在刷新..." until
 * onRefreshComplete; while refreshing, the view scrolls or not as setDisableScrollingWhileRefreshing
 * says.
 */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private final T refreshableView;
	private final TextView header;
	private final int touchSlop;
	private final int pullThreshold;
	private OnRefreshListener onRefreshListener;
	private boolean disableScrollingWhileRefreshing = true;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		pullThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		addView(header, LayoutParams.MATCH_PARENT, pullThreshold);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final void setDisableScrollingWhileRefreshing(boolean disable) {
		disableScrollingWhileRefreshing = disable;
	}

	public final boolean isDisableScrollingWhileRefreshing() {
		return disableScrollingWhileRefreshing;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (refreshing && disableScrollingWhileRefreshing) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && isReadyForPull() && event.getY() - downY > touchSlop) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return false;
		}
		boolean pastThreshold = event.getY() - downY > pullThreshold;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setText(pastThreshold ? "松开刷新" : "下拉刷新");
			header.setVisibility(VISIBLE);
			return true;
		case MotionEvent.ACTION_UP:
			pulling = false;
			if (pastThreshold) {
				refreshing = true;
				header.setText("正在刷新...");
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				header.setVisibility(GONE);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			header.setVisibility(GONE);
			return true;
		}
		return true;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
