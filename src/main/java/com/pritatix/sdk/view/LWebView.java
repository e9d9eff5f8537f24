package com.pritatix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 自定义视图
 *
 */
public class LWebView extends WebView{

	private boolean mVerticalScroll = true;
	private boolean mHorizontalScroll = false;

	/**
	 * 构造
	 */
	public LWebView(Context context) {
		super(context);
	}

	/**
	 * 构造
	 */
	public LWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 构造
	 */
	public LWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Each direction keeps its offset only while its flag allows scrolling that way.
		if ((mVerticalScroll == false) && (mHorizontalScroll == false)) {
			scrollTo(0, 0);
		} else {
			scrollTo(mHorizontalScroll ? l : 0, mVerticalScroll ? t : 0);
		}
	}
	
	/**
	 * 设置是否可滑动
	 * @param verticalScroll 是否垂直滚动
	 * @param horizontalScroll 是否水平滚动
	 */
	public void setCanScroll(boolean verticalScroll, boolean horizontalScroll) {
		this.mVerticalScroll = verticalScroll;
		this.mHorizontalScroll = horizontalScroll;
	}
}
