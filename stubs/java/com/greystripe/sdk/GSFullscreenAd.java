package com.greystripe.sdk;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the fullscreen ad SDK (the SDK is not available here): no ad service is reached, so
 * a fetch always fails and the ad is never ready. The app then starts and leaves its games at once.
 */
public class GSFullscreenAd implements GSAd {

	private final ArrayList<GSAdListener> listeners = new ArrayList<GSAdListener>();

	public GSFullscreenAd(Context context) {
	}

	public void addListener(GSAdListener listener) {
		listeners.add(listener);
	}

	public void fetch() {
		for (GSAdListener listener : listeners) {
			listener.onFailedToFetchAd(this, GSAdErrorCode.NO_AD);
		}
	}

	@Override
	public boolean isAdReady() {
		return false;
	}

	/** Never reached while no ad is ready. */
	public void display() {
	}
}
