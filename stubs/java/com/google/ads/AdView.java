package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad library's banner view (the ad service is not rebuilt). It takes its place in
 * the layout and shows nothing.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Fetches no ad: the stand-in has no ad service behind it. */
	public void loadAd(AdRequest request) {
	}
}
