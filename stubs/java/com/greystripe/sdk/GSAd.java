package com.greystripe.sdk;

/**
 * Stand-in for the fullscreen ad SDK's ad type (the SDK is not available here).
 */
public interface GSAd {

	boolean isAdReady();
}
