package com.greystripe.sdk;

/**
 * Stand-in for the fullscreen ad SDK's error codes (the SDK is not available here).
 */
public enum GSAdErrorCode {
	NO_AD
}
