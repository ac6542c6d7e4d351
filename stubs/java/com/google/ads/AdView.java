package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the banner ad SDK's view (the SDK is not available here): a View that shows
 * nothing and takes no room, so the layouts placed above it keep the whole screen.
 */
public class AdView extends View {

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/** No ad service is reached: the banner stays empty. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
