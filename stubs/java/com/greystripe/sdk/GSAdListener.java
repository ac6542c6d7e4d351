package com.greystripe.sdk;

/**
 * Stand-in for the fullscreen ad SDK's listener (the SDK is not available here).
 */
public interface GSAdListener {

	void onFailedToFetchAd(GSAd ad, GSAdErrorCode error);

	void onAdClickthrough(GSAd ad);

	void onAdDismissal(GSAd ad);

	void onFetchedAd(GSAd ad);
}
