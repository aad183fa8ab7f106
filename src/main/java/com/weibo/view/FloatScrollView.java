/*
 * ScrollView that forwards each scroll-position and size change to one optional listener, after
 * the framework has handled it, passing itself as the view.
 */
package com.weibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 把自身的滚动和尺寸变化报告给监听者的 ScrollView（微博详情用它让来源时间栏浮在顶部）。
 */
public class FloatScrollView extends ScrollView {

	private OnScrollChangedListener onScrollChangedListener;

	public FloatScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is kept: setting another replaces it, and null stops reporting.
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first, so the scroll state is already updated when the listener reads it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onSizeChanged(this, w, h, oldw, oldh);
		}
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(View view, int l, int t, int oldl, int oldt);

		void onSizeChanged(View view, int w, int h, int oldw, int oldh);
	}
}
