package com.google.ads;

/**
 * Stand-in for the banner ad SDK's ad sizes (the SDK is not available here).
 */
public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
