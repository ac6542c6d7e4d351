package com.google.ads;

/**
 * Stand-in for the banner ad SDK's request (the SDK is not available here): no request ever leaves
 * the app.
 */
public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void addTestDevice(String device) {
	}
}
