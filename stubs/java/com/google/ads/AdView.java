package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad library's banner view (the ad service is not rebuilt). It takes its place in
 * the layout, shows nothing and takes no height.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A banner with no ad behind it takes no height. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
	}

	/** Fetches no ad: the stand-in has no ad service behind it. */
	public void loadAd(AdRequest request) {
	}
}
